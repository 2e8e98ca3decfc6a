/*
 * Base presenter plus paging through loadMore and a full refresh.
 */
package tw.norratec.gulu.contract.presenter;

public interface IListPresenter extends IBasePresenter {

    void loadMore();

    void refreshData();

}
