/*
 * Adds record and collection counts to IBaseUserView for the profile screen.
 */
package tw.norratec.gulu.contract.view;

import tw.norratec.gulu.contract.view.base.IBaseUserView;

public interface IProfileView extends IBaseUserView {
    void showRecordsCount(int count);

    void showCollectionsCount(int count);
}
