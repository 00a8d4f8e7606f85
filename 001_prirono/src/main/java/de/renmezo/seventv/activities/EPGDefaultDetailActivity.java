/*
 * Builds the detail fragment from the intent extras (reminder flag, EPG item and channel id) and
 * adds it to R.id.content. finish then sends back the same item and channel with the fragment's
 * current reminder flag.
 */
package de.renmezo.seventv.activities;

import android.content.Intent;
import android.os.Bundle;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.epg.EpgDetailFragment;
import de.renmezo.seventv.models.epg.EPGItem;
import de.renmezo.seventv.ui.FragmentHelper;

/**
 * Shows the detail of one EPG item. On leaving it returns the item and its reminder state to the
 * activity that opened it (request 368, result 98765).
 */
public class EPGDefaultDetailActivity extends MegaContentActivity {

	private EpgDetailFragment detailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base class has aborted startup, no layout or fragment is made, which leaves
		// detailFragment null.
		if (startupAborted) {
			return;
		}
		setContentView(R.layout.act_epg_detail);
		Intent intent = getIntent();
		detailFragment = EpgDetailFragment.newInstance(intent.getBooleanExtra("keyhasReminder", false));
		detailFragment.setEpgData((EPGItem) intent.getParcelableExtra("epgItem"), intent.getStringExtra("channelIdentifier"));
		FragmentHelper.addFragment(this, detailFragment, EpgDetailFragment.class.getName(), R.id.content);
	}

	@Override
	public void finish() {
		// With no fragment, as after an aborted startup, this class sets no result.
		if (detailFragment != null) {
			Intent data = new Intent();
			data.putExtra("epgItem", (EPGItem) getIntent().getParcelableExtra("epgItem"));
			data.putExtra("keyhasReminder", detailFragment.getHasReminder());
			// The channel comes back under keyItemChannel, not under the channelIdentifier key it
			// arrived with.
			data.putExtra("keyItemChannel", getIntent().getStringExtra("channelIdentifier"));
			setResult(98765, data);
		}
		super.finish();
	}
}
