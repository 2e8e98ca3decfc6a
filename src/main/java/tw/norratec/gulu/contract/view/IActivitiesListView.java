/*
 * Reports that the record at a list position was liked or disliked.
 */
package tw.norratec.gulu.contract.view;

public interface IActivitiesListView {
    void onLikeRecord(Integer position);

    void onDislikeRecord(Integer position);
}
