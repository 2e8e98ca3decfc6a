/*
 * Base presenter that receives a nearby-or-self-defined choice and a selected place by position
 * and id.
 */
package tw.norratec.gulu.contract.presenter;

import tw.norratec.gulu.model.Place;

public interface IFilterPlacePresenter extends IBasePresenter {
    void selectedNearbyOrSelfDefined(Place.ContentType type);

    void selectedPlace(int position, int id);
}
