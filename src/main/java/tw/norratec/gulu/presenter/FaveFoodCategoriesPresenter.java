/*
 * Loads the category list from CategoryDBManager once, at construction, and tracks which
 * categories the user has picked, keyed by category id in a SparseArray. Callers seed the picks
 * with mappingSelectedCategories, toggle them with selectCategory and read them back with
 * getSelectedCategories. The constructor must run injection before it queries, because injection
 * is what sets mDBManager.
 */
package tw.norratec.gulu.presenter;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import tw.norratec.gulu.GuluApplication;
import tw.norratec.gulu.io.CategoryDBManager;
import tw.norratec.gulu.model.Category;

public class FaveFoodCategoriesPresenter {
    private List<Category> mCategories;
    @Inject
    public CategoryDBManager mDBManager;
    /**
     * Maps category id to category. An entry whose value is null means the category was
     * deselected, not that it was never touched.
     */
    private SparseArray<Category> mMapSelectedCategories;

    public FaveFoodCategoriesPresenter(Context context) {
        ((GuluApplication) context.getApplicationContext())
                .getApplicationComponent()
                .inject(this);

        // Relies on the injection call above having already set mDBManager; without it this
        // dereferences null.
        mCategories = mDBManager.queryItems(true);
        mMapSelectedCategories = new SparseArray<>();
    }

    public List<Category> getCategories() {
        return mCategories;
    }

    /**
     * 將已經選中的mapping起來
     * @param categories 已選擇的分類
     */
    public void mappingSelectedCategories(List<Category> categories) {
        for (Category category : categories) {
            mMapSelectedCategories.put(category.getId(), category);
        }
    }

    /**
     * Toggles the pick. An absent or null entry becomes the category, and a present entry becomes
     * null. For example, selecting id 3 twice leaves key 3 mapped to null.
     */
    public void selectCategory(Category category) {
        if (mMapSelectedCategories.get(category.getId()) == null) {
            mMapSelectedCategories.put(category.getId(), category);
        } else {
            mMapSelectedCategories.put(category.getId(), null);
        }
    }

    /**
     * Returns the live map, null entries included, so the caller sees later toggles.
     */
    public SparseArray<Category> getMapSelectedCategories() {
        return mMapSelectedCategories;
    }

    /**
     * Skips null entries, so only current picks are returned. They come out in ascending id order
     * because SparseArray keeps its keys sorted.
     */
    public List<Category> getSelectedCategories() {
        List<Category> selectedCategories = new ArrayList<>();

        for (int i = 0; i < mMapSelectedCategories.size(); i++) {
            int key = mMapSelectedCategories.keyAt(i);

            if (mMapSelectedCategories.get(key) != null){
                selectedCategories.add(mMapSelectedCategories.get(key));
            }
        }

        return selectedCategories;
    }
}
