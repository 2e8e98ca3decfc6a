/*
 * Contract for a place filter screen: expand a position, list cities for a position and content
 * type, or go back or on to location picking.
 */
package tw.norratec.gulu.contract.view;

import java.util.List;

import tw.norratec.gulu.model.City;
import tw.norratec.gulu.model.Place;

public interface IFilterPlaceView {
    void showExpand(int position);

    void showList(List<City> cities, int position, Place.ContentType contentType);

    void popToFilterPickLocation();

    void popBack();
}
