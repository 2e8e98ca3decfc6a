/*
 * List presenter that combines a history-search section with nearby results; history items are
 * untyped Objects, and the position, size and text methods describe both parts of one list.
 */
package tw.norratec.gulu.contract.presenter;

import java.util.List;

public interface ISearchNearbyPresenter extends IListPresenter {
    List<Object> getHistorySearches();

    boolean hasMoreHistory();

    boolean isHistoryArea(int position);

    boolean isEmptyHistory();

    void performSearches(String keywords);

    void loadHistorySearches();

    String getHistorySectionTitle();

    int getHistorySearchShowingSize();

    String getHistoryMoreText();

    String getHistoryEmptyText();

    String getNearbySectionTitle();
}
