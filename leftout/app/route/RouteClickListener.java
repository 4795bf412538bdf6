// Cut from app/route/RouteClickListener.java: the merged material library click handlers
// (bottom-sheet dialog touch outside, navigation menu item, calendar year/day toggle).
import android.content.res.TypedArray;
import androidx.appcompat.view.menu.MenuItemImpl;
import app.dialog.SheetDialog;
import app.navigation.NavMenuAdapter;
import app.navigation.NavMenuPresenter;
import com.google.android.material.internal.NavigationMenuItemView;

/**
 * One listener class serves several views. `kind` picks the branch, and `target` must be the type
 * that branch casts it to, or the cast throws ClassCastException.
 */
            case 1:
                SheetDialog dialog = (SheetDialog) this.target;
                if (dialog.cancelable && dialog.isShowing()) {
                    // The theme's windowCloseOnTouchOutside is read only once and then cached. If
                    // the attribute is absent, it defaults to true.
                    if (!dialog.closeOnTouchOutsideSet) {
                        TypedArray typedArray = dialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
                        dialog.closeOnTouchOutside = typedArray.getBoolean(0, true);
                        // A TypedArray must be recycled once the value has been read from it.
                        typedArray.recycle();
                        dialog.closeOnTouchOutsideSet = true;
                    }
                    if (dialog.closeOnTouchOutside) {
                        // The dialog is cancelled only when it is cancelable, is showing, and
                        // closes on touch outside.
                        dialog.cancel();
                        break;
                    }
                }
                break;
            case 2:
                NavigationMenuItemView navigationMenuItemView = (NavigationMenuItemView) view;
                NavMenuPresenter presenter = (NavMenuPresenter) this.target;
                NavMenuAdapter adapterBefore = presenter.adapter;
                // The suspend flag wraps performItemAction. Each end checks the adapter present at
                // that moment, so a null adapter is skipped on either side.
                if (adapterBefore != null) {
                    adapterBefore.updateSuspended = true;
                }
                MenuItemImpl itemData = navigationMenuItemView.getItemData();
                boolean performed = presenter.menu.performItemAction(itemData, presenter, 0);
                // The menu view is refreshed only when the item is non-null and checkable and its
                // action was performed.
                if (itemData == null || !itemData.isCheckable() || !performed) {
                    updateMenu = false;
                } else {
                    presenter.adapter.setCheckedItem(itemData);
                }
                NavMenuAdapter adapterAfter = presenter.adapter;
                if (adapterAfter != null) {
                    adapterAfter.updateSuspended = false;
                }
                if (updateMenu) {
                    presenter.updateMenuView(false);
                    break;
                }
                break;
            default:
                // The default branch flips `f` between YEAR and DAY through `m`. Any other value
                // of `f` is left unchanged.
                com.google.android.material.datepicker.m_2 calendar = (com.google.android.material.datepicker.m_2) this.target;
                com.google.android.material.datepicker.m_2.a_2 selector = calendar.f;
                com.google.android.material.datepicker.m_2.a_2 yearSelector = com.google.android.material.datepicker.m_2.a_2.YEAR;
                if (selector == yearSelector) {
                    calendar.m(com.google.android.material.datepicker.m_2.a_2.DAY);
                    break;
                } else if (selector == com.google.android.material.datepicker.m_2.a_2.DAY) {
                    calendar.m(yearSelector);
                    break;
                }
