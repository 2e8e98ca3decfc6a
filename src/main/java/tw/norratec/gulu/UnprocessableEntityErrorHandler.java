/*
 * Turns validation status text into a localized exception. The constructor of
 * UnprocessableEntityError parses a status string, such as "TOO_LONG", into a Status value through
 * Status.getStatus and keeps it with the field name. checkStatusError maps each Status to the
 * StatusError constant of the same name, reads that constant's string resource through
 * ResourcesService, and throws an Exception carrying the message. UnprocessableEntityCallback lets
 * a caller receive one parsed error.
 */
package tw.norratec.gulu;

import android.content.Context;

import tw.norratec.gulu.services.ResourcesService;

public class UnprocessableEntityErrorHandler {

    /**
     * For each of the seven Status values, this throws an Exception whose message is the matching
     * StatusError string. The status must be non-null, because a Java switch on a null enum throws
     * NullPointerException before reaching any case.
     */
    public static void checkStatusError(Context context, Status status) throws Exception {
        switch (status) {
            case tooLong:
                throw new Exception(ResourcesService.getInstance(context).getString(StatusError.tooLong.resError));
            case tooShort:
                throw new Exception(ResourcesService.getInstance(context).getString(StatusError.tooShort.resError));
            case tooLarge:
                throw new Exception(ResourcesService.getInstance(context).getString(StatusError.tooLarge.resError));
            case invalid:
                throw new Exception(ResourcesService.getInstance(context).getString(StatusError.invalid.resError));
            case fieldMissed:
                throw new Exception(ResourcesService.getInstance(context).getString(StatusError.fieldMissed.resError));
            case alreadyExist:
                throw new Exception(ResourcesService.getInstance(context).getString(StatusError.alreadyExist.resError));
            case tooManyPhotos:
                throw new Exception(ResourcesService.getInstance(context).getString(StatusError.tooManyPhotos.resError));
            default:
                break;
        }
    }

    public static class UnprocessableEntityError {

        private String field;

        private Status status;

        public UnprocessableEntityError(String field, String status) {
            this.field = field;
            // Status text that matches no constant, or null text, leaves status null, because
            // getStatus falls through its loop.
            this.status = Status.getStatus(status);
        }

        public String getField() {
            return field;
        }

        public Status getStatus() {
            return status;
        }
    }

    public interface UnprocessableEntityCallback {

        void onFailed(UnprocessableEntityError error);
    }

    public enum Status {

        tooLong("TOO_LONG"), tooShort("TOO_SHORT"), invalid("INVALID"), tooLarge("TOO_LARGE"), fieldMissed("FIELD_MISSED"), alreadyExist("ALREADY_EXIST"), tooManyPhotos("TOO_MANY_PHOTOS");

        private String description;

        Status(String description) {
            this.description = description;
        }

        /**
         * Does a linear, case-sensitive scan over the wire text. For example, "TOO_LONG" yields
         * tooLong, while "too_long" or "UNKNOWN" yields null.
         */
        public static Status getStatus(String description) {
            for (Status status : Status.values()) {
                if (status.description.equals(description))
                    return status;
            }
            return null;
        }
    }

    /**
     * Pairs each status with an English description and the string resource that checkStatusError
     * shows. unKnown has no Status counterpart, so checkStatusError never selects it.
     */
    public enum StatusError {
        tooLong("Too long", R.string.too_long_error),
        tooShort("Too short", R.string.too_short_error),
        invalid("Invalid input data", R.string.invalid_error),
        tooLarge("Too large", R.string.too_large_error),
        fieldMissed("Field missed", R.string.field_missed_error),
        alreadyExist("Already exist", R.string.already_exist_error),
        tooManyPhotos("Too many photos", R.string.too_many_photos_error),
        unKnown("Unknown status", R.string.unknown_error);

        private String description;
        /**
         * checkStatusError reads this private field directly, which Java allows because the enum
         * is nested in the same top-level class.
         */
        private int resError;

        StatusError(String description, int resError) {
            this.description = description;
            this.resError = resError;
        }
    }

}
