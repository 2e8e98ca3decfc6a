/*
 * Concrete AutoValue type for versions rows: FACTORY's Creator builds AutoValue_GuluDB from a text
 * key and a Long value.
 */
package tw.norratec.gulu.io.db;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class GuluDB implements GuluDBModel {
    public static final Factory<GuluDB> FACTORY = new Factory<>(new Creator<GuluDB>() {
        @Override
        public GuluDB create(@Nullable String key, @Nullable Long value) {
            return new AutoValue_GuluDB(key, value);
        }
    });
}
