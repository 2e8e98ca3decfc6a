/*
 * Callbacks a paged list screen receives for its first page, later pages, empty and error states,
 * and load-more progress.
 */
package tw.norratec.gulu.contract.view.base;

public interface IBaseListView<T> {

    void showData(T data);

    void showMore(T data);

    void showEmptyView(String message);

    void showErrorView(String message);

    void showLoadMoreProgress(String message);

    void showNoMore();

    void showMoreFailed(String message);

    void showLockLoadingToast(String message);
}
