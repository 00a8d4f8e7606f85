/*
 * Fills the menu header with the fixed home logo images rather than a channel logo and hides the
 * drop-down arrow. Both images then toggle the navigation bar through the controller that is
 * passed in.
 */
package de.renmezo.seventv.menu;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import de.obvovan.myvideo.R;

public class ChannelLogoBinder {

    public void bindHomeLogo(View view, Activity activity, final NavigationMenuBarController navigationBarController) {
        ImageView channelTitle = (ImageView) view.findViewById(R.id.img_current_channel_title);
        ImageView channelIcon = (ImageView) view.findViewById(R.id.img_current_channel_icon);
        ImageView arrow = (ImageView) view.findViewById(R.id.btn_arrow);

        // the arrow is always hidden
        arrow.setVisibility(View.GONE);

        channelIcon.setImageResource(R.drawable.home_logo_menu);
        channelTitle.setVisibility(View.VISIBLE);
        channelTitle.setImageResource(R.drawable.home_logo_small);

        // Icon and title share one action, toggle(true), on the controller captured when this
        // method runs. Each new bind replaces both listeners, including any listener set on the
        // icon earlier.
        channelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationBarController.toggle(true);
            }
        });
        channelTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationBarController.toggle(true);
            }
        });
    }


}
