/*
 * Builds a custom action bar from ActionItem objects. The constructor inflates group_action_bar
 * into this layout and keeps its left-button container, right-button container, title container
 * and title appendix view. addItem routes each item by getType into one of those containers.
 * createItemView then inflates the matching layout, fills in the icon, text and subtitle, tags the
 * view with its item and registers the bar as its click listener. onClick reads the tag back and
 * calls the item's onItemClick, so the items carry the behaviour while the bar only handles
 * layout. A title item always replaces the previous title, while button items pile up until
 * clearButtons is called.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.obvovan.myvideo.R;

import java.util.List;

public class MegaActionBar extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Holds the icon resource id, text and type shared by all items; a drawable of -1 means no
     * icon, because bindIcon skips the image in that case.
     */
    public abstract static class BaseActionItem implements ActionItem {
        private final int drawable;
        private int type;
        private String text;

        public BaseActionItem(int drawable, String text, int type) {
            this.drawable = drawable;
            this.type = type;
            this.text = text;
        }


        @Override
        public int getDrawable() {
            return drawable;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public int getType() {
            return type;
        }
    }

    /**
     * Forwards a click on its view to the listener it was built with; with a null listener the
     * click is swallowed.
     */
    public static class ClickActionItem extends BaseActionItem {
        private View.OnClickListener clickListener;

        public ClickActionItem(View.OnClickListener clickListener, int drawable, String text, int type) {
            super(drawable, text, type);
            this.clickListener = clickListener;
        }

        @Override
        public void onItemClick(View view) {
            if (clickListener != null)
                clickListener.onClick(view);
        }
    }

    /**
     * Adds a second line of text, which bindSubtitle shows only when the subtitle is not empty and
     * the inflated layout has an actionbar_item_text_sub view.
     */
    public static class SubtitleActionItem extends ClickActionItem {
        private String subtitle;

        public SubtitleActionItem(View.OnClickListener clickListener, int drawable, String text, String subtitle, int type) {
            super(clickListener, drawable, text, type);
            this.subtitle = subtitle;
        }

        public String getSubtitle() {
            return subtitle;
        }
    }

    // type: -1 left button, 1 right button, 0 / 2 / 3 / 4 title variants
    public static interface ActionItem {
        public int getDrawable();

        public String getText();

        public int getType();

        public void onItemClick(View view);
    }


    private ViewGroup titleContainer;
    private ViewGroup leftButtonContainer;
    private ViewGroup rightButtonContainer;
    private View titleAppendix;


    public MegaActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.group_action_bar, this);

        titleContainer = (ViewGroup) findViewById(R.id.group_title);
        leftButtonContainer = (ViewGroup) findViewById(R.id.left_btns);
        rightButtonContainer = (ViewGroup) findViewById(R.id.right_btns);
        titleAppendix = findViewById(R.id.group_title_appendix);
    }


    /**
     * Button items go to the left (-1) or right (1) container, title types replace the current
     * title, and any other type is dropped without effect. The index counted here is passed on,
     * but insertItem appends left buttons at the end and puts right buttons at position 0.
     */
    public void addItem(ActionItem actionItem) {
        int index = 0;
        if (actionItem.getType() == -1) {
            index = leftButtonContainer.getChildCount();
        } else if (actionItem.getType() == 1) {
            index = rightButtonContainer.getChildCount();
        } else {
            if (isTitleType(actionItem)) {
                replaceTitle(actionItem);
            }
            return;
        }

        insertItem(actionItem, index);
    }

	/**
	 * Adds the items in list order; because right buttons are inserted at the front, adding right
	 * buttons A then B leaves B before A in the container.
	 */
	public void addItems(List<ActionItem> actionItems) {
        int i = 0, size = actionItems.size() ;
        while(i<size){
            addItem(actionItems.get(i));
            i++;
        }
    }

    /**
     * Every button view and the title container share this listener; a view whose tag is not an
     * ActionItem is ignored.
     */
    @Override
    public void onClick(View view) {
        Object data = view.getTag();
        if (data instanceof ActionItem) {
            ((ActionItem) data).onItemClick(view);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }


    /**
     * Only -1 and 1 do anything; the title is left alone and must be cleared with clearTitle.
     */
    public void clearButtons(int direction) {
        if (direction == -1) {
            leftButtonContainer.removeAllViews();
        }
        if (direction == 1) {
            rightButtonContainer.removeAllViews();
        }
    }

    /**
     * Also hides the appendix, which bindIcon makes visible only for a type 0 title.
     */
    public void clearTitle() {
        if (titleContainer != null) {
            titleContainer.removeAllViews();
            titleAppendix.setVisibility(View.GONE);
        }
    }

    private void insertItem(ActionItem actionItem, int index) {
        if (actionItem.getType() == -1) {
            leftButtonContainer.addView(createItemView(actionItem));
        } else if (actionItem.getType() == 1) {
            rightButtonContainer.addView(createItemView(actionItem), 0);
        } else if (isTitleType(actionItem)) replaceTitle(actionItem);

    }

    /**
     * Title layouts are inflated with attachToRoot true, so createItemView adds the new layout to
     * titleContainer itself; clearing the container first leaves exactly one title.
     */
    private void replaceTitle(ActionItem item) {
        if (isTitleType(item)) {
            titleContainer.removeAllViews();
            createItemView(item);
        }
    }


    /**
     * Maps the four title types to their layouts; any other type gives -1, but every caller checks
     * isTitleType first.
     */
    private int getTitleLayoutRes(ActionItem actionItem) {
        int layoutRes;

        switch (actionItem.getType()) {

            case 2:
                layoutRes = R.layout.group_action_bar_title_default;
                break;
            case 0:
                layoutRes = R.layout.group_action_bar_title_icon;
                break;
            case 4:
                layoutRes = R.layout.group_action_bar_title_sub_right;
                break;
            case 3:
                layoutRes = R.layout.group_action_bar_title_sub_bottom;
                break;
            default:
                layoutRes = -1;

        }

        return layoutRes;

    }

    /**
     * Button layouts are inflated without attaching, so insertItem can choose the position. For
     * titles, inflate with attachToRoot true returns titleContainer rather than the new child, so
     * the binding, tag and click listener below apply to the whole title container. Unknown types
     * return null.
     */
    private View createItemView(ActionItem actionItem) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (actionItem.getType() == -1) {
            view = inflater.inflate(R.layout.group_action_bar_icon, leftButtonContainer, false);
        } else if (actionItem.getType() == 1) {
            view = inflater.inflate(R.layout.group_action_bar_icon, rightButtonContainer, false);
        } else if (isTitleType(actionItem)) {
            view = inflater.inflate(getTitleLayoutRes(actionItem), titleContainer, true);
        } else {
            return null;
        }

        bindIcon(actionItem, view);
        bindText(actionItem, view);
        bindSubtitle(actionItem, view);


        view.setTag(actionItem);
        view.setOnClickListener(this);

        return view;
    }

    private boolean isTitleType(ActionItem actionItem) {
        return actionItem.getType() == 2 || actionItem.getType() == 0 || actionItem.getType() == 3 || actionItem.getType() == 4;
    }

    /**
     * Padding is set in both branches so the value from the layout is overridden; only the
     * hamburger icon gets padding_hamburger on its left and right. The appendix lookup runs on the
     * whole bar, not on target.
     */
    private void bindIcon(ActionItem actionItem, View target) {
        if (actionItem.getDrawable() != -1) {
            ImageView imageView = (ImageView) target.findViewById(R.id.actionbar_item_img);

            if (actionItem.getDrawable() == R.drawable.hamburger) { // hamburger icon gets horizontal padding
                int paddingHorizontal = (int) getResources().getDimension(R.dimen.padding_hamburger);
                imageView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
            } else {
                imageView.setPadding(0, 0, 0, 0);
            }

            imageView.setImageResource(actionItem.getDrawable());
            imageView.setVisibility(VISIBLE);

            if (actionItem.getType() == 0)
                findViewById(R.id.group_title_appendix).setVisibility(VISIBLE);

        }
    }

    /**
     * For type 4 the subtitle is prefixed with " - ", and for type 3 it is set to the pixel size
     * actionbar_subtitle_small_txt_size.
     */
    private void bindSubtitle(ActionItem actionItem, View target) {
        if (actionItem instanceof SubtitleActionItem) {
            SubtitleActionItem subtitleActionItem = (SubtitleActionItem) actionItem;
            if (!TextUtils.isEmpty(subtitleActionItem.getSubtitle())) {
                TextView textView = (TextView) target.findViewById(R.id.actionbar_item_text_sub);
                if (textView != null) {
                    if (actionItem.getType() == 4)
                        textView.setText(" - " + ((SubtitleActionItem) actionItem).getSubtitle());
                    else textView.setText(((SubtitleActionItem) actionItem).getSubtitle());
                }
                if (actionItem.getType() == 3) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, target.getResources().getDimension(R.dimen.actionbar_subtitle_small_txt_size));
                }
            }
        }
    }

    /**
     * Empty or null text leaves the layout's own text untouched. For type 3 the title shrinks to
     * actionbar_title_small_txt_size and gets a top padding of 5 pixels, while the other paddings
     * are kept.
     */
    private void bindText(ActionItem actionItem, View target) {
        String actionBtnText = actionItem.getText();
        if (!TextUtils.isEmpty(actionBtnText)) {
            TextView textView = (TextView) target.findViewById(R.id.actionbar_item_text);
            if (textView != null) {
                textView.setText(actionBtnText);
            }
            if (actionItem.getType() == 3) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, target.getResources().getDimension(R.dimen.actionbar_title_small_txt_size));
                textView.setPadding(textView.getPaddingLeft(), 5, textView.getPaddingRight(), textView.getPaddingBottom());
            }
        }
    }


}
