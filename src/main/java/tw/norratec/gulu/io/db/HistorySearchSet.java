/*
 * Typed result row for the oversize history-search query, which builds on HistorySearchShopDB.
 * FACTORY wraps HistorySearchShopDB.FACTORY, and HISTORY_SEARCH_SET_ROW_MAPPER pairs a creator for
 * this AutoValue class with that same shop factory.
 */
package tw.norratec.gulu.io.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.util.Calendar;

@AutoValue
public abstract class HistorySearchSet implements HistorySearchSetModel.HistorySearchOversizeQueryModel {
    public static final HistorySearchSetModel.Factory<HistorySearchShopDB> FACTORY = new HistorySearchSetModel.Factory<>(HistorySearchShopDB.FACTORY);

    public static final HistorySearchSetModel.HistorySearchOversizeQueryMapper<HistorySearchSet, HistorySearchShopDB> HISTORY_SEARCH_SET_ROW_MAPPER = new HistorySearchSetModel.HistorySearchOversizeQueryMapper<>(new HistorySearchSetModel.HistorySearchOversizeQueryCreator<HistorySearchSet>() {
        // Hands the ten values to the AutoValue constructor in the order received. Only updated_at
        // is declared non-null; the other nine may arrive as null.
        @Override
        public HistorySearchSet create(@Nullable String id, @Nullable Long type, @Nullable String name, @Nullable String branch, @Nullable Long photo_id, @Nullable String photo_url, @Nullable String address, @Nullable String phone, @Nullable String intro, @NonNull Calendar updated_at) {
            return new AutoValue_HistorySearchSet(id, type, name, branch, photo_id, photo_url, address, phone, intro, updated_at);
        }
    }, HistorySearchShopDB.FACTORY);
}
