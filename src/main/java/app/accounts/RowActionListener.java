package app.accounts;

import android.view.View;
import android.widget.PopupMenu;

/** The row's more button: a menu whose Delete item opens the delete confirmation. */
public final class RowActionListener implements View.OnClickListener {
    public final AccountAdapter adapter;
    public final AccountViewHolder holder;

    /** The action index is not needed: this listener has one job. */
    public RowActionListener(final AccountAdapter adapter, final int action, final AccountViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(final View view) {
        final PopupMenu menu = new PopupMenu(view.getContext(), view);
        menu.getMenu().add(2131689531);
        menu.setOnMenuItemClickListener(new MenuItemClickListener(adapter, holder));
        menu.show();
    }
}
