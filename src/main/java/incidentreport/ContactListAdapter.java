/*
 * Backs a contact list that mixes section header rows with contact rows, and adds a text filter.
 * The constructor takes two lists: one that the filter searches and one that is shown first. The
 * rows field points at whichever list is on screen, and the count, item and view callbacks all
 * read it. getFilter matches a contact's name or subtitle, and publishResults swaps rows through
 * setRows before telling the view to refresh. getItemViewType splits rows into two layouts, and
 * getView inflates and binds each kind.
 */
package incidentreport;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dravotro.v1.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ContactListAdapter extends BaseAdapter implements
        SectionIndexer, Filterable {
    int index;
    Pattern numberPattern;
    /**
     * Holds the list passed as originalList, and the filter hands it back unchanged when the
     * search text is empty.
     */
    private ArrayList<Row> mDisplayedValues;
    /**
     * Raw-cast from sourceData, and the filter reads each element's text and subTitle as an Item.
     */
    private ArrayList<Item> mOriginalValues;

    Context mContext;
    int[] colors;
    /**
     * Holds the list currently on screen; it is replaced as a whole through setRows rather than
     * edited in place.
     */
    private List<Row> rows;

    /**
     * sourceData is what the filter searches, and originalList is shown at first and shown again
     * when the filter text is cleared. Both must be ArrayList instances or the casts throw
     * ClassCastException. sourceData must hold only Items because the filter reads their text and
     * subTitle.
     */
    public ContactListAdapter(Context context, int[] colors,List<Row> sourceData, List<Row> originalList) {
        super();
        mContext = context;
        this.colors = colors;
        numberPattern = Pattern.compile("^[\\\\w0-9@.#!$%^&\\-*&\\\\\\\\]+$");
        mOriginalValues = (ArrayList) sourceData;
        mDisplayedValues = (ArrayList<Row>) originalList;
        setRows(mDisplayedValues);


    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /**
     * Scans the visible rows in order and returns the first contact whose uppercased first
     * character equals index as a char code, so index 65 finds the first name starting with A or
     * a. Sections are skipped, -1 means no match, and an index of 35 returns 35 without scanning.
     */
    @Override
    public int getPositionForSection(int index) {
        if (index == 35) {
            return 35;
        }

        for (int i = 0; i < rows.size(); i++) {
            if (getItemViewType(i) == 0) { // Regular item.
                final Item item = (Item) getItem(i);

                if (item.text.toUpperCase().charAt(0) == index) {
                    return i;
                }
            }
        }

        return -1;
    }

    public void setRows(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Row getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so after filtering the same id can name a different contact.
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Sections get type 1 and everything else gets type 0. With two view types the list
        // recycles a view only into a row of the same type, which lets getView cast convertView's
        // tag to ViewHolder and reuse a section view as it is.
        return (getItem(position) instanceof Section) ? 1 : 0;
    }

    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        View view = convertView;
        if (getItemViewType(position) == 0) { // Item

            ViewHolder vh = null;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.contact_fragment_item_row,
                        parent, false);

                vh = new ViewHolder();

                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            // The holder's views are looked up again on every bind, so the holder only carries the
            // references between calls.
            vh.txtAlphabet = (TextView) view.findViewById(R.id.txtAlphabet);
            vh.linProfile = (LinearLayout) view.findViewById(R.id.linProfile);
            vh.txtName = (TextView) view.findViewById(R.id.txtName);
            vh.txtSubTitle = (TextView) view.findViewById(R.id.txtTitle);

            final Item item = (Item) getItem(position);
            // The profile container's background must be a GradientDrawable or the cast throws.
            // Its fill cycles through colors by position, so with 5 colors position 7 gets
            // colors[2], and an empty colors array makes the modulo throw ArithmeticException.
            GradientDrawable bgShape = (GradientDrawable) vh.linProfile
                    .getBackground();
            bgShape.setColor(colors[position % colors.length]);
            vh.txtName.setText(item.text);

            // Visibility is set in both branches because a recycled view may still carry the
            // previous contact's state; subTitle must be non-null.
            if(!item.subTitle.isEmpty()) {
                vh.txtSubTitle.setVisibility(View.VISIBLE);
                vh.txtSubTitle.setText(item.subTitle);
            }
            else{
                vh.txtSubTitle.setVisibility(View.GONE);
            }
            // Initials come from the first two words split on spaces, so "john smith" gives "JS"
            // and "Anna" gives "A". text must not be empty or start with a space, since charAt(0)
            // on an empty first word throws.
            String[] names = item.text.split(" ");
            String alphabet = String.valueOf(names[0].charAt(0)).toUpperCase();
            // Initials that match the pattern get the generic profile image instead
            if(numberPattern.matcher(alphabet).matches())
            {
                vh.txtAlphabet.setText("");
                vh.txtAlphabet.setBackgroundResource(R.drawable.profile);
            }
            else {
                if (names.length > 1)
                    alphabet += String.valueOf(names[1].charAt(0)).toUpperCase();
                vh.txtAlphabet.setText(alphabet);
                // Resource 0 clears any profile image left on a recycled view.
                vh.txtAlphabet.setBackgroundResource(0);
            }
        } else { // Section
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.contact_fragment_section_row,
                        parent, false);
            }
            final Section section = (Section) getItem(position);
            ((TextView) view.findViewById(R.id.textView1)).setText(section.text);
        }
        return view;
    }

    public class ViewHolder {
        TextView txtAlphabet, txtName, txtSubTitle;
        LinearLayout linProfile;
    }

    public static abstract class Row {
    }

    public static final class Section extends Row {
        public final String text;

        public Section(String text) {
            this.text = text;
        }
    }

    public static final class Item extends Row {
        public final int id;
        public final String text;
        public final String subTitle;
        public final String typeCode;

        public Item(int id, String text,String subTitle, String typeCode) {

            this.id = id;
            this.text = text;
            this.subTitle = subTitle;
            this.typeCode = typeCode;

        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Filter calls this on the UI thread, so rows is only swapped there, and it is
                // swapped before the refresh is requested.
                setRows((ArrayList<Row>) results.values);
                ContactListAdapter.this.notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this off the UI thread. The match is a case-insensitive substring
                // test on name or subtitle, so "55" matches any subtitle containing 55. Results
                // hold only Items, so no section headers appear while a filter is active.
                FilterResults oReturn = new FilterResults();
                ArrayList<Row> results = new ArrayList<Row>();
                if (constraint != null && constraint.length() != 0) {
                    constraint = constraint.toString().toLowerCase();

                    for (int i = 0; i < mOriginalValues.size(); i++) {
                         String data = mOriginalValues.get(i).text;
                        String phoneNumber = mOriginalValues.get(i).subTitle;
                        if (data.toLowerCase().contains(constraint.toString()) ||
                                phoneNumber.toLowerCase().contains(constraint.toString()))
                            results.add(mOriginalValues.get(i));
                    }

                    oReturn.count = results.size();
                    oReturn.values = results;
                } else {
                    // A null or empty constraint brings back the list given as originalList.
                    oReturn.count = mDisplayedValues.size();
                    oReturn.values = mDisplayedValues;
                }
                return oReturn;
            }
        };
    }
}
