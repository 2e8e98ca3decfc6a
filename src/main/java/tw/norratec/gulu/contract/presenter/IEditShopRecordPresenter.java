/*
 * Contract for creating or editing a shop record. The shop is entered either by rid and id or as a
 * custom name and address, or an existing record is loaded by its id. Stars, meals, note text and
 * picked photos are collected into a ShopRecordBody, alongside a note counter, a validation check
 * and submit.
 */
package tw.norratec.gulu.contract.presenter;

import java.util.List;

import tw.norratec.gulu.enums.EditShopRecordType;
import tw.norratec.gulu.model.Meal;
import tw.norratec.gulu.model.ShopRecordPhoto;
import tw.norratec.gulu.model.postBody.ShopRecordBody;

public interface IEditShopRecordPresenter extends IBasePresenter {
    EditShopRecordType getEditType();

    List<Meal> getMeals();

    List<ShopRecordPhoto> getPickPhotos();

    ShopRecordBody getShopRecordBody();

    String getShopName();

    void enterShop(String shopRid, int shopId);

    void loadRecord(int shopRecordId);

    void enterCustomShop(String shopName, String address);

    void removePhoto(int position, ShopRecordPhoto photo);

    void selectedStars(int stars);

    boolean validateShopRecord();

    boolean addMeal(String name, String price);

    void enterNoteText(String text);

    void handleNoteCount(int length);

    int getNoteCount();

    void clearMeals();

    void setPickPhotos(List<ShopRecordPhoto> photos);

    void submit();
}
