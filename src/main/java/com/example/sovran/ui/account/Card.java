package com.example.sovran.ui.account;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.sovran.sov.R;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import app.qr.QrEncoder;

import request.RequestBuilder;

import app.model.AccountInfo;
import app.model.RefreshTask;

import app.net.BalancePresenter;
import app.net.ResultCallback;

/**
 * Account card screen. It shows a balance that is masked until tapped and a card that flips
 * between a front face and a back face holding a QR code. If the screen stays paused past the
 * inactivity time, it closes itself with result "1".
 */
public class Card extends AppCompatActivity implements View.OnTouchListener, ResultCallback {

	public AnimatorSet frontCardAnim, backCardAnim;
	public AnimatorSet frontQrAnim, backQrAnim;
	public AnimatorSet backNameAnim, frontNameAnim;
	
	public TextView hideShowLabel = null;
	
	public TextView balanceActual = null;
	public TextView fiatBalance = null;
	public TextView balanceFake = null;
	
	public RefreshTask refreshTask = null;
	public final Handler handler = new Handler();

	public Button overlayButton = null;
	public ProgressBar loadingBar = null;

	public CountDownTimer sessionTimer = null;

	public boolean timedOut = false;

	public AccountInfo account = null;

	public BalancePresenter sessionMonitor = null;
	public boolean showingFront = true;
	

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.card_anim);

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.hide();
		}

		// The "AcctMngr" extra is required. The next line reads its fields without a null check.
		// The same object is passed on under the same key to every screen this one opens.
		account = getIntent().getParcelableExtra("AcctMngr");
		((TextView) findViewById(R.id.topCardName)).setText(account.number + "\n" + account.name + "\n" + account.extra);

		balanceActual = ((TextView) findViewById(R.id.txtBalanceActual));
		balanceFake = ((TextView) findViewById(R.id.txtBalanceFake));
		
		fiatBalance = ((TextView) findViewById(R.id.fiatBal));
		fiatBalance.setVisibility(View.INVISIBLE);

		hideShowLabel = ((TextView) findViewById(R.id.txtHideShow));
		
		hideShowLabel.setText(
				getResources().getString(R.string.action_tap_to_show));

		hideShowLabel.setOnTouchListener(this);
		balanceActual.setOnTouchListener(this);

		balanceActual.setVisibility(View.INVISIBLE);

		balanceFake = ((TextView) findViewById(R.id.txtBalanceFake));

		balanceFake.setVisibility(View.VISIBLE);
		balanceFake.setOnTouchListener(this);

		// Closes the screen with result "1" once the inactivity time has run out.
		sessionTimer = new CountDownTimer(240000, 1000) {

			@Override
			public void onFinish() {
				timedOut = true;

				Intent intent = new Intent();
				intent.putExtra("result", "1");
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		};

		sessionMonitor = new BalancePresenter(this, account.userId, account.ledgerId);

		refreshTask = new RefreshTask(this);
		handler.postDelayed(refreshTask, 1500);

		((ImageButton) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((FrameLayout) findViewById(R.id.lo_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((Button) findViewById(R.id.sovMain)).setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				// This is set before leaving, so the onPause that follows does not start the
				// inactivity timer for a screen that is already finishing.
				timedOut = true;

				Intent SovNetIntent = new Intent(Card.this, SovnetIcon.class);

				SovNetIntent.putExtra("AcctMngr", account);
				startActivityForResult(SovNetIntent, 1);
				finish();
				finish();
			}
		});

		((FrameLayout) findViewById(R.id.lo_track)).setOnClickListener(new FrameLayout.OnClickListener() {

			@Override
			public void onClick(View v) {

				timedOut = true;

				Intent TrackIntent = new Intent(Card.this, TrackGraph.class);
				TrackIntent.putExtra("AcctMngr", account);
				startActivityForResult(TrackIntent, 1);
				finish();
			}
		});

		((TextView) findViewById(R.id.txtTrack)).setOnClickListener(new TextView.OnClickListener() {

			@Override
			public void onClick(View v) {

				timedOut = true;

				Intent TrackIntent = new Intent(Card.this, TrackGraph.class);
				TrackIntent.putExtra("AcctMngr", account);
				startActivityForResult(TrackIntent, 1);
				finish();
			}
		});

		((FrameLayout) findViewById(R.id.lo_home)).setOnClickListener(new FrameLayout.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.txtHome)).setOnClickListener(new TextView.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loadingBar = (ProgressBar) findViewById(R.id.loading);
		loadingBar.setVisibility(View.VISIBLE);

		// The loading bar is hidden after 5 s whether or not a balance has arrived.
		loadingBar.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingBar.setVisibility(View.INVISIBLE);
			}
		}, 5000);

		overlayButton = (Button) findViewById(R.id.overlay);
		overlayButton.setVisibility(View.VISIBLE);

		// Like the loading bar, the overlay is removed after a fixed 5 s.
		overlayButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				overlayButton.setVisibility(View.INVISIBLE);
			}
		}, 5000);

		((FrameLayout) findViewById(R.id.lo_account)).setOnClickListener(new FrameLayout.OnClickListener() {

			@Override
			public void onClick(View v) {

				timedOut = true;

				Intent WalletIntent = new Intent(Card.this, Wallet.class);
				WalletIntent.putExtra("AcctMngr", account);
				startActivityForResult(WalletIntent, 1);
				finish();
			}
		});

		((TextView) findViewById(R.id.txtAccounts)).setOnClickListener(new TextView.OnClickListener() {

			@Override
			public void onClick(View v) {

				timedOut = true;

				Intent WalletIntent = new Intent(Card.this, Wallet.class);
				WalletIntent.putExtra("AcctMngr", account);
				startActivityForResult(WalletIntent, 1);

				finish();
			}
		});

		// Renders the sign-in link for this account as a QR code on the card's back.
		try {
			// RequestBuilder.command is static and build() reads it, so it must be set right
			// before build() is called. The fields are joined with "|", and the account number
			// appears twice.
			RequestBuilder.command =
					account.userId + "|" + account.number + "|" +
							account.extra + "|" + account.name + "|" + account.number;
			String qrData = "https://account.wallet.example/sign-in.php?p=" + RequestBuilder.build();

			DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
			// This is 180 dp in pixels. For example, density 2.0 gives a 360 px square, and the
			// same value is passed for height.
			int dimension = Math.round(180 * metrics.density);

			BitMatrix bitMatrix = QrEncoder.encode(qrData, dimension, Math.round(180 * getApplicationContext().getResources().getDisplayMetrics().density));
			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();

			// Each matrix cell becomes one pixel, black when the bit is set and white otherwise.
			// No colours beyond these two are needed, so RGB_565 is enough.
			Bitmap bmp2 = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					boolean bit = bitMatrix.get(x, y);
					bmp2.setPixel(x, y, bit ? Color.BLACK : Color.WHITE);

				}
			}
			ImageView image =  findViewById(R.id.imgQRCode);
			image.setImageBitmap(bmp2);


		} catch (WriterException e) {
			// If encoding fails, the QR image keeps its layout default and the rest of setup still
			// runs.
			e.printStackTrace();
		}


		final float scale = getApplicationContext().getResources().getDisplayMetrics().density;

		frontCardAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.front_animation);
		backCardAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.back_animation);
		frontQrAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.front_qr_animation);
		// Each view needs its own inflated AnimatorSet, because setTarget replaces the previous
		// target. Reusing one set across views would leave only the last view animating.
		backQrAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.back_animation);
		frontNameAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.front_animation);
		backNameAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.back_animation);

		// The flip button is re-enabled only when a QR animation ends. The front branch runs
		// backQrAnim and the back branch runs frontQrAnim, so each flip re-enables it exactly
		// once.
		frontQrAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				findViewById(R.id.btnFlip).setEnabled(true);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		backQrAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				findViewById(R.id.btnFlip).setEnabled(true);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		final TextView bottomCard = (TextView) findViewById(R.id.bottomCard);
		final TextView topCard = (TextView) findViewById(R.id.topCard);
		final TextView topCardName = (TextView) findViewById(R.id.topCardName);
		final Button flipButton = (Button) findViewById(R.id.btnFlip);
		final ImageView qrImage = (ImageView) findViewById(R.id.imgQRCode);

		flipButton.setText("Show Back");

		// The camera distance scales with density. At density 3.0 it is 24000. A distance this
		// large keeps the rotated views from distorting or being clipped mid-flip.
		topCard.setCameraDistance(8000 * scale);
		bottomCard.setCameraDistance(8000 * scale);
		qrImage.setCameraDistance(8000 * scale);
		topCardName.setCameraDistance(8000 * scale);

		flipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled until the QR animation finishes. A second tap
				// mid-rotation would restart the animators and leave showingFront out of step with
				// what is on screen.
				flipButton.setEnabled(false);
				if (showingFront) {
					frontCardAnim.setTarget(topCard);
					backCardAnim.setTarget(bottomCard);
					backQrAnim.setTarget(qrImage);

					frontCardAnim.start();
					frontNameAnim.setTarget(topCardName);
					frontNameAnim.start();
					backCardAnim.start();
					backQrAnim.start();

					showingFront = false;
					flipButton.setText("Show Front");
				} else {

					frontCardAnim.setTarget(bottomCard);
					frontQrAnim.setTarget(qrImage);
					backCardAnim.setTarget(topCard);

					backCardAnim.start();
					frontCardAnim.start();

					backNameAnim.setTarget(topCardName);
					backNameAnim.start();
					frontQrAnim.start();

					flipButton.setText("Show Back");
					showingFront = true;
				}
			}
		});
	}

	@Override
	public final void onResume() {
		super.onResume();
		// This cancels the timer started in onPause. Returning within 240 s keeps the screen open.
		sessionTimer.cancel();

		// The task is removed before it is posted, so repeated resumes never queue it twice.
		// onCreate has already posted it once.
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, 1500);

		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		sessionMonitor.requestBalance();
	}

	@Override
	public final void onPause() {
		super.onPause();

		// The timer starts only when the screen is paused without a navigation away. 240000 ms is
		// 4 minutes.
		if (!timedOut) {
			sessionTimer.start();
		}

		// Refreshing stops while the screen is not visible. onResume posts the task again.
		handler.removeCallbacks(refreshTask);

		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		sessionMonitor.stopRefresh();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps onFinish from calling setResult and finish on a destroyed
		// activity.
		sessionTimer.cancel();
	}

	@Override
	public final void onRestart() {
		super.onRestart();
	}

	@Override
	public final void onResult(final String result) {
		if (result.equals("0") ||
				result.equals("2")) {
			throw new NullPointerException();
		}
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		// The toggle happens only on ACTION_UP. Returning true consumes the whole gesture. The
		// visibility of balanceActual decides which state is shown, and fiatBalance follows it.
		if (MotionEvent.ACTION_UP == event.getAction()) {
			if (balanceActual.getVisibility() == View.INVISIBLE) {
				balanceActual.setVisibility(View.VISIBLE);
				fiatBalance.setVisibility(View.VISIBLE);
				hideShowLabel.setText(getResources().getString(R.string.action_tap_to_hide));
				balanceFake.setVisibility(View.INVISIBLE);
			} else {
				balanceActual.setVisibility(View.INVISIBLE);
				fiatBalance.setVisibility(View.INVISIBLE);

				balanceFake.setVisibility(View.VISIBLE);
				hideShowLabel.setText(getResources().getString(R.string.action_tap_to_show));
			}
		}
		return true; 
	}
}
