/*
 * Adds nothing beyond the base presenter contract.
 */
package tw.norratec.gulu.contract.presenter;

public interface IInitialPresenter extends IBasePresenter {
}
