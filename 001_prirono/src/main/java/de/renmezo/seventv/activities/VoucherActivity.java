/*
 * Sets up the voucher layout, a presenter that owns the loading spinner and a view that performs
 * redemption. The public methods route each call to one of them: redeemCode to the view,
 * submitVoucher and cancelVoucher to the presenter.
 */
package de.renmezo.seventv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.voucher.VoucherPresenter;
import de.renmezo.seventv.voucher.VoucherView;

/**
 * Takes a voucher code and redeems it for the user's subscription.
 */
public class VoucherActivity extends MegaContentActivity {

	private VoucherPresenter presenter;
	private VoucherView voucherView;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, VoucherActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After an aborted startup, presenter and voucherView stay null, so the public methods
		// rely on a completed onCreate.
		if (startupAborted) {
			return;
		}
		setContentView(R.layout.act_voucher);
		presenter = new VoucherPresenter(this);
		// init runs before the view exists, so it cannot depend on voucherView.
		presenter.init();
		voucherView = new VoucherView(this);
	}

	public void redeemCode(String code) {
		voucherView.redeemCode(code);
	}

	/**
	 * The spinner shows while a code is being redeemed.
	 */
	public void submitVoucher() {
		presenter.showLoading();
	}

	public void cancelVoucher() {
		presenter.hideLoading();
	}
}
