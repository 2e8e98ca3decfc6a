/*
 * List presenter that runs a keyword search.
 */
package tw.norratec.gulu.contract.presenter;

public interface ISearchPresenter extends IListPresenter {
    void search(String keywords);
}
