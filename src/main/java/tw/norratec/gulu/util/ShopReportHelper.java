/*
 * Shows a two-level menu of MaterialDialog lists for reporting a problem with a shop, and hands
 * the chosen ShopReportType to an OnReportClickListener. showReportDialog is the entry point: its
 * first and fourth entries report directly, while its second and third open showReportFixupDialog
 * or showReportSupplementDialog, whose list positions map to finer report types. The static sets
 * group the same types that each submenu offers. getTitleId turns any type into its menu title
 * string id through the TITLES table, so that table must stay aligned with the enum's declaration
 * order.
 */
package tw.norratec.gulu.util;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tw.norratec.gulu.R;
import tw.norratec.gulu.services.ResourcesService;

public class ShopReportHelper {

    /**
     * Holds the four types offered by showReportFixupDialog (name, category, address, opening
     * hours), as a HashSet, so it answers membership tests but keeps no order.
     */
    public static Set<ShopReportType> fixupShopReportTypes =
            new HashSet<>(Arrays.asList(ShopReportType.NAME,
                    ShopReportType.CATEGORY,
                    ShopReportType.ADDRESS,
                    ShopReportType.OPENINGHOURS));

    /**
     * Holds the eleven types offered by showReportSupplementDialog, one per item before its cancel
     * entry; like the other sets it is public and not final, so callers can read it or replace it.
     */
    public static Set<ShopReportType> supplementShopReportTypes =
            new HashSet<>(Arrays.asList(ShopReportType.MINCOST,
                    ShopReportType.AVGCOST,
                    ShopReportType.QUEUETIME,
                    ShopReportType.WAITINGTIME,
                    ShopReportType.DININGTIME,
                    ShopReportType.LIMITTIME,
                    ShopReportType.MINPEOPLE,
                    ShopReportType.MAXPEOPLE,
                    ShopReportType.TABLECOMBINE,
                    ShopReportType.PHOTO,
                    ShopReportType.MENU));

    /**
     * Holds OTHER alone, the one type that showReportDialog reports directly besides CLOSED.
     */
    public static Set<ShopReportType> otherShopReportType = new HashSet<>(Arrays.asList(ShopReportType.OTHER));

    /**
     * Builds and shows the top-level report menu with five items. The chosen position either
     * reports a type straight to the listener or opens a submenu with the same listener, so one
     * listener receives the final choice from either level.
     */
    public static void showReportDialog(Context context, final OnReportClickListener listener) {
        // The item callback reaches the context only through this weak reference; get() returns
        // null once the context has been collected, and that value is what a submenu method then
        // receives.
        final WeakReference<Context> contextWeakReference = new WeakReference<>(context);

        new MaterialDialog.Builder(context)
            .title(R.string.report_shop)
            .content(R.string.report_shop_msg)
            .canceledOnTouchOutside(false)
            .items(
                ResourcesService.getInstance(context).getString(R.string.out_of_business),
                ResourcesService.getInstance(context).getString(R.string.fixup_shop_info),
                ResourcesService.getInstance(context).getString(R.string.supply_shop_info),
                ResourcesService.getInstance(context).getString(R.string.other_report),
                ResourcesService.getInstance(context).getString(R.string.cancel)
            )
            .itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    // Cases follow the order of the items list above, so reordering items means
                    // reordering cases. For example, which 2 is the supplement entry and opens
                    // showReportSupplementDialog; which 4 is the cancel entry and falls to default
                    // without calling the listener.
                    switch (which) {
                        case 0:
                            listener.performAction(ShopReportType.CLOSED);
                            break;
                        case 1:
                            showReportFixupDialog(contextWeakReference.get(), listener);
                            break;
                        case 2:
                            showReportSupplementDialog(contextWeakReference.get(), listener);
                            break;
                        case 3:
                            listener.performAction(ShopReportType.OTHER);
                            break;
                        default:
                            break;
                    }
                }
            })
            .show();
    }

    /**
     * Shows the fix-up submenu, with no title or message, listing name, category, address and
     * opening hours followed by cancel. A tap outside the dialog does not close it.
     */
    public static void showReportFixupDialog(Context context, final OnReportClickListener listener) {
        new MaterialDialog.Builder(context)
            .canceledOnTouchOutside(false)
            .items(
                ResourcesService.getInstance(context).getString(R.string.shop_name),
                ResourcesService.getInstance(context).getString(R.string.shop_category),
                ResourcesService.getInstance(context).getString(R.string.shop_address),
                ResourcesService.getInstance(context).getString(R.string.shop_opening_hours),
                ResourcesService.getInstance(context).getString(R.string.cancel)
            )
            .itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    // Positions 0 to 3 map in order to NAME, CATEGORY, ADDRESS and OPENINGHOURS,
                    // the same members as fixupShopReportTypes. Position 4 is cancel and reaches
                    // default, so the listener is not called.
                    switch (which) {
                        case 0:
                            listener.performAction(ShopReportType.NAME);
                            break;
                        case 1:
                            listener.performAction(ShopReportType.CATEGORY);
                            break;
                        case 2:
                            listener.performAction(ShopReportType.ADDRESS);
                            break;
                        case 3:
                            listener.performAction(ShopReportType.OPENINGHOURS);
                            break;
                        default:
                            break;
                    }
                }
            })
            .show();
    }

    /**
     * Shows the supplement submenu with a title, an explanatory message, eleven detail items and a
     * trailing cancel entry. The items appear in the same order as the matching enum constants,
     * from MINCOST through MENU.
     */
    public static void showReportSupplementDialog(Context context, final OnReportClickListener listener) {
        new MaterialDialog.Builder(context)
            .title(R.string.supply_shop_info)
            .content(R.string.supply_shop_info_msg)
            .canceledOnTouchOutside(false)
            .items(
                ResourcesService.getInstance(context).getString(R.string.shop_min_cost),
                ResourcesService.getInstance(context).getString(R.string.shop_avg_cost),
                ResourcesService.getInstance(context).getString(R.string.shop_queueing_time),
                ResourcesService.getInstance(context).getString(R.string.shop_waiting_time),
                ResourcesService.getInstance(context).getString(R.string.shop_dining_time),
                ResourcesService.getInstance(context).getString(R.string.shop_limit_time),
                ResourcesService.getInstance(context).getString(R.string.shop_min_people),
                ResourcesService.getInstance(context).getString(R.string.shop_max_people),
                ResourcesService.getInstance(context).getString(R.string.shop_table_combine),
                ResourcesService.getInstance(context).getString(R.string.shop_photo),
                ResourcesService.getInstance(context).getString(R.string.shop_menu),
                ResourcesService.getInstance(context).getString(R.string.cancel)
            )
            .itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    // Positions 0 to 10 map to MINCOST through MENU in enum order; for example,
                    // which 5 reports LIMITTIME and which 9 reports PHOTO. Position 11 is cancel
                    // and falls to default, so nothing is reported.
                    switch (which) {
                        case 0:
                            listener.performAction(ShopReportType.MINCOST);
                            break;
                        case 1:
                            listener.performAction(ShopReportType.AVGCOST);
                            break;
                        case 2:
                            listener.performAction(ShopReportType.QUEUETIME);
                            break;
                        case 3:
                            listener.performAction(ShopReportType.WAITINGTIME);
                            break;
                        case 4:
                            listener.performAction(ShopReportType.DININGTIME);
                            break;
                        case 5:
                            listener.performAction(ShopReportType.LIMITTIME);
                            break;
                        case 6:
                            listener.performAction(ShopReportType.MINPEOPLE);
                            break;
                        case 7:
                            listener.performAction(ShopReportType.MAXPEOPLE);
                            break;
                        case 8:
                            listener.performAction(ShopReportType.TABLECOMBINE);
                            break;
                        case 9:
                            listener.performAction(ShopReportType.PHOTO);
                            break;
                        case 10:
                            listener.performAction(ShopReportType.MENU);
                            break;
                        default:
                            break;
                    }
                }
            })
            .show();
    }

    public static void addShopReportCategory(Set<ShopReportType> availableShopReportType) {
    }

    public static void changeShopReportCategory() {

    }

    private void showAvailableShopReportCategoryDialog(final Context context, Set<ShopReportType> availableShopReportType) {
        List<String> actionTitle = new ArrayList<>();
        if (availableShopReportType.contains(ShopReportType.NAME)) {
            actionTitle.add(ResourcesService.getInstance(context).getString(R.string.shop_name));
        }
        if (availableShopReportType.contains(ShopReportType.CATEGORY)) {
            actionTitle.add(ResourcesService.getInstance(context).getString(R.string.shop_category));
        }
        if (availableShopReportType.contains(ShopReportType.ADDRESS)) {
            actionTitle.add(ResourcesService.getInstance(context).getString(R.string.shop_address));
        }
        if (availableShopReportType.contains(ShopReportType.OPENINGHOURS)) {
            actionTitle.add(ResourcesService.getInstance(context).getString(R.string.shop_opening_hours));
        }
        if (availableShopReportType.contains(ShopReportType.MINCOST)) {
            actionTitle.add(ResourcesService.getInstance(context).getString(R.string.shop_min_cost));
        }
        if (availableShopReportType.contains(ShopReportType.AVGCOST)) {
            actionTitle.add(ResourcesService.getInstance(context).getString(R.string.shop_avg_cost));
        }
        if (availableShopReportType.contains(ShopReportType.QUEUETIME)) {
            actionTitle.add(ResourcesService.getInstance(context).getString(R.string.shop_queueing_time));
        }
        if (availableShopReportType.contains(ShopReportType.WAITINGTIME)) {
            actionTitle.add(ResourcesService.getInstance(context).getString(R.string.shop_waiting_time));
        }
        if (availableShopReportType.contains(ShopReportType.DININGTIME)) {
            actionTitle.add(ResourcesService.getInstance(context).getString(R.string.shop_dining_time));
        }
        if (availableShopReportType.contains(ShopReportType.LIMITTIME)) {
            actionTitle.add(ResourcesService.getInstance(context).getString(R.string.shop_limit_time));
        }
        if (availableShopReportType.contains(ShopReportType.MINPEOPLE)) {
            actionTitle.add(ResourcesService.getInstance(context).getString(R.string.shop_min_people));
        }
        if (availableShopReportType.contains(ShopReportType.MAXPEOPLE)) {
            actionTitle.add(ResourcesService.getInstance(context).getString(R.string.shop_max_people));
        }
        if (availableShopReportType.contains(ShopReportType.TABLECOMBINE)) {
            actionTitle.add(ResourcesService.getInstance(context).getString(R.string.shop_table_combine));
        }
        if (availableShopReportType.contains(ShopReportType.MENU)) {
            actionTitle.add(ResourcesService.getInstance(context).getString(R.string.shop_menu));
        }
        if (availableShopReportType.contains(ShopReportType.PHOTO)) {
            actionTitle.add(ResourcesService.getInstance(context).getString(R.string.shop_photo));
        }
        if (availableShopReportType.contains(ShopReportType.OTHER)) {
            actionTitle.add(ResourcesService.getInstance(context).getString(R.string.shop_other));
        }
    }

    /**
     * The menu title of each type, in ShopReportType order.
     */
    private static final int[] TITLES = {R.string.out_of_business, R.string.shop_name,
            R.string.shop_category, R.string.shop_address, R.string.shop_opening_hours,
            R.string.shop_min_cost, R.string.shop_avg_cost, R.string.shop_queueing_time,
            R.string.shop_waiting_time, R.string.shop_dining_time, R.string.shop_limit_time,
            R.string.shop_min_people, R.string.shop_max_people, R.string.shop_table_combine,
            R.string.shop_photo, R.string.shop_menu, R.string.shop_other};

    /**
     * Indexes TITLES by the constant's ordinal. For example, NAME has ordinal 1 and gives
     * R.string.shop_name, and OTHER has ordinal 16 and gives R.string.shop_other. A constant added
     * without a matching TITLES entry at the same position gets the wrong title, or throws
     * ArrayIndexOutOfBoundsException when it lies past the end of the array.
     */
    public static int getTitleId(ShopReportType type) {
        return TITLES[type.ordinal()];
    }

    /**
     * Receives exactly one report type for each item the user picks, from either menu level;
     * cancel entries never call it.
     */
    public interface OnReportClickListener {
        void performAction(ShopReportType clicked);
    }

    /**
     * Declaration order matters, because getTitleId uses ordinal() to index TITLES: CLOSED is 0
     * and maps to out_of_business, and OTHER is 16. Inserting or moving a constant shifts every
     * later title unless TITLES is changed to match.
     */
    public enum ShopReportType {
        CLOSED,
        NAME,
        CATEGORY,
        ADDRESS,
        OPENINGHOURS,
        MINCOST,
        AVGCOST,
        QUEUETIME,
        WAITINGTIME,
        DININGTIME,
        LIMITTIME,
        MINPEOPLE,
        MAXPEOPLE,
        TABLECOMBINE,
        PHOTO,
        MENU,
        OTHER;
    }

}
