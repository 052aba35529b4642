/*
 * Supplies ListView rows for a list of DarsItem objects, numbering each row and showing its name
 * and duration. getView looks for an mp3 named after the item in the app's internal files
 * directory and shows a delete button only when that file exists. Confirming the delete removes
 * the file and calls notifyDataSetChanged, so the list rebinds and getView hides the button for
 * that row. The DarsItem itself stays in the list.
 */
package zenvodex.androidapp.com.miscellaneousbayans;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class DarsListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor stores this reference without copying it; getCount, getItem and getView all
     * read it by position, so changes to it appear after notifyDataSetChanged.
     */
    private List<DarsItem> darsList;
    /**
     * Set on the first getView call from the parent ViewGroup's context; the delete dialog builds
     * its themed context from it.
     */
    LayoutInflater inflater;
    ContextWrapper contextWrapper;
    public DarsListAdapter(Context context, List<DarsItem> darsList) {
        this.context = context;
        this.darsList = darsList;
    }

    @Override
    public int getCount() {
        return darsList.size();
    }

    @Override
    public Object getItem(int i) {
        return darsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so a row's id changes when items are inserted or removed
        // ahead of it.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (inflater == null)
            inflater = (LayoutInflater) viewGroup.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Each call inflates a new row from the adapter's own context rather than reusing the view
    // passed in.
    View row = View.inflate(context, R.layout.item_product_list, null);

        final TextView tv_name = (TextView) row.findViewById(R.id.tv_name);
        final ImageButton imageButton = (ImageButton) row.findViewById(R.id.imageButton);
        final TextView dars_duration = (TextView) row.findViewById(R.id.dars_duration);
        final TextView srnum_tv = (TextView) row.findViewById(R.id.SrNum);
        // Numbering is one-based: position 0 shows "1. ".
        srnum_tv.setText((i + 1) + ". ");
        tv_name.setText(darsList.get(i).getName());

        dars_duration.setText(darsList.get(i).getDuration());

        imageButton.setImageResource(R.drawable.delete);

        contextWrapper = new ContextWrapper(context);
        String directory = String.valueOf(contextWrapper.getFilesDir());
        // The delete button is only shown for dars that were saved to internal storage
        final File file = new File(directory + "/" + darsList.get(i).getName() + ".mp3");
        if (file.exists()) {
            imageButton.setVisibility(View.VISIBLE);
        } else {
            imageButton.setVisibility(View.GONE);
        }
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog uses the inflater's context wrapped in the AppCompat DayNight theme.
                AlertDialog alertDialog = new AlertDialog.Builder(
                        new ContextThemeWrapper(inflater.getContext(), R.style.Theme_AppCompat_DayNight_DarkActionBar)).create();

                // Setting Dialog Title
                alertDialog.setTitle("Delete Dars");

                // Setting Dialog Message
                alertDialog.setMessage("Are you sure to delete it from Internal Memory?");

                // Setting Positive "Yes" Button
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The file is the one captured for this row when getView ran.
                                file.delete();
                                // Rebinding every row reruns the file.exists check, which hides
                                // this row's button once the file is gone; darsList is left
                                // unchanged.
                                notifyDataSetChanged();
                            }
                        });
                // Setting Negative "NO" Button
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        "No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                // Showing Alert Message
                alertDialog.show();
            }
        });

        // The tag carries the item's own id, which differs from getItemId, since that returns the
        // position.
        row.setTag(darsList.get(i).getId());
    return row;
    }
}
