/*
 * A search bar view that inflates search_custom_control, shows a hint and height read from XML
 * attributes, and reports taps to an ISearchListener. The constructors store the hint and height
 * first and then call init, which copies them into the EditText. Later calls to setHint or
 * setSearchHeight change only the stored values, not the box already shown.
 */
package helperClass;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravotro.v1.R;

public class SearchCustomControl extends RelativeLayout implements View.OnClickListener {

    public static final int SET_COMMENTS = 200;
    private ISearchListener mSearchListener;
    private CharSequence hint;
    private int height = 30;
    private Context mContext;
    private EditText searchBox;

    public SearchCustomControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray attributes = context.obtainStyledAttributes(attrs
                , R.styleable.SearchCustomControl);

        // index 1: hint text, index 0: control height
        String hint = attributes.getString(R.styleable.SearchCustomControl_searchHint);
        if (hint != null) {
            setHint(hint);
        }

        int height = attributes.getInt(R.styleable.SearchCustomControl_searchHeight, 30);
        setSearchHeight(height);
        // init must follow the setters because it reads the stored hint and height when it builds
        // the box; the attributes are recycled only after both were read.
        init();
        attributes.recycle();
    }

    public SearchCustomControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray attributes = context.obtainStyledAttributes(attrs
                , R.styleable.SearchCustomControl);

        // A missing searchHint attribute reaches setHint as null and becomes "Search".
        setHint(attributes.getString(R.styleable.SearchCustomControl_searchHint));
        setSearchHeight(attributes.getInt(R.styleable.SearchCustomControl_searchHeight, 30));

        init();

        attributes.recycle();
    }


    public SearchCustomControl(Context context) {
        super(context);
        // No attributes are read here, so hint is still null when init runs and the box shows no
        // hint.
        init();
        mContext = context;
    }

    public void init() {

        // Inflates the layout as children of this view, so the findViewById calls below search its
        // contents.
        inflate(getContext(), R.layout.search_custom_control, this);
        searchBox = (EditText) findViewById(R.id.search);
        searchBox.setHint(getHint());
        searchBox.setHeight(getSearchHeight());
        searchBox.setOnClickListener(this);

        LinearLayout linlay=(LinearLayout) findViewById(R.id.linContainer);

        // Taps on the EditText and on linContainer both reach onClick.
        linlay.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // The listener always receives the relContainer view, not the view that was tapped; with
        // no listener set, taps are ignored.
        if (mSearchListener != null)
            mSearchListener.onSelected(findViewById(R.id.relContainer));
    }

    public void setSearchListener(ISearchListener searchListener) {
        this.mSearchListener = searchListener;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
    }

    public void setHint(CharSequence hint) {


        if (hint != null)
            this.hint = hint;
        else
            this.hint = "Search";
    }

    public void setSearchHeight(int height) {
        // The value passes through CommonFunctions.getdipsToPixels with this view's context, and
        // getSearchHeight returns that converted result.
        this.height = CommonFunctions.getdipsToPixels(getContext(), height);
    }

    public CharSequence getHint() {
        return this.hint;
    }

    public int getSearchHeight() {
        return this.height;
    }

    public interface ISearchListener {
        void onSelected(View view);
    }

    public void setText(String text) {
        // searchBox exists once any constructor has run init.
        this.searchBox.setText(text);
    }
}
