/*
 * Holds a category list. The getter returns the same list reference, so any change to the list is
 * seen by every holder.
 */
package tw.norratec.gulu.event;

import java.util.List;

import tw.norratec.gulu.model.Category;

public class FaveCategorySelectedEvent {

    private List<Category> categories;

    public FaveCategorySelectedEvent(List<Category> categories) {
        this.categories = categories;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
