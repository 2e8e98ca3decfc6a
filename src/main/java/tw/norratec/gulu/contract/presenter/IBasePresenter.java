/*
 * Lifecycle contract: start, reload, destroy, and a view-presence check.
 */
package tw.norratec.gulu.contract.presenter;

public interface IBasePresenter {
    void start();

    void reloadData();

    void destroy();

    boolean isViewPresent();
}
