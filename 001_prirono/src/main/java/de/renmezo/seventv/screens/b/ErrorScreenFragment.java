/*
 * Fallback fragment shown in place of a page that could not be built. onCreateView inflates the
 * error layout, and showError fills in the title and explanation from string resources and hides
 * the icon. Its action bar uses the factory's empty items on a dark grey background.
 */
package de.renmezo.seventv.screens.b;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.screens.actionbar.ActionBarConfig;
import de.renmezo.seventv.screens.actionbar.ActionBarConfigFactory;

public class ErrorScreenFragment extends BaseScreenFragment {

    public static final String TAG = ErrorScreenFragment.class.getName();

    public static ErrorScreenFragment newInstance() { return new ErrorScreenFragment(); }

    @Override
    public ActionBarConfig createActionBarConfig() {
        // Without an attached activity neither the resources nor the factory can be reached, so no
        // config is returned.
        if (getActivity() == null)
            return null;

        return new ActionBarConfig(ActionBarConfigFactory.getInstance(getActivity()).getEmptyActionBarItems(),
                getActivity().getResources().getColor(R.color.grey_dark));
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View containerView = inflater.inflate(R.layout.frg_screenobject_error, container, false);
        showError(containerView);

        return containerView;
    }

    private void showError(View containerView) {

        // When detached the inflated view is returned unfilled, because the string lookups need
        // the activity.
        if (getActivity() == null)
            return;

        TextView txtTitle = (TextView)containerView.findViewById(R.id.txt_title);
        TextView txtExplanation = (TextView)containerView.findViewById(R.id.txt_explanation);
        ImageView imgIcon = (ImageView)containerView.findViewById(R.id.img_icon);

        imgIcon.setVisibility(View.GONE);

        String txtTitleStr = getActivity().getString(R.string.error_title);
        String txtExplanationStr = getActivity().getString(R.string.frg_content_error_msg_txt);

        txtTitle.setText(txtTitleStr);
        txtExplanation.setText(txtExplanationStr);

    }
}
