/*
 * Robolectric tests that drive MainActivity by clicks and check what it shows, saves and starts:
 * the hint and button colours for the chosen condition, a run counter in preferences, the offer
 * dialog, the dialled codes, the web pages and the contact pick. start builds a fresh activity
 * each time, but preferences, the latest-dialog record and the registered ContactsProvider stay
 * shared inside one test, so later starts see earlier runs. click pairs a view click with the
 * intent it started, and assertChosen checks hint and colours together.
 */
package br.com.renlafen.encaminhamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import contacts.ContactsProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Order matters: index i matches the hints array in
	 * choosingAConditionChangesHintAndWhiteButton, and index 0 is the condition expected at
	 * launch.
	 */
	private static final int[] CONDITIONS = { R.id.btn_ocupado, R.id.btn_semresposta, R.id.btn_indisponivel };

	@Before
	public void registerContacts() {
		// Lets the content resolver answer queries for picked contact URIs under
		// ContactsContract.AUTHORITY.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	private MainActivity start() {
		// setup() runs the lifecycle through resume, so any dialog shown at launch already exists
		// when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Pops the next recorded intent, so each started intent is seen once; null when the click
		// started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	private void clickYes(AlertDialog offer) {
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work the click posted to the main thread, so a started activity or new dialog is
		// visible afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertChosen(Activity activity, int chosen, String hint) {
		assertTrue(((TextView) activity.findViewById(R.id.dica)).getText().toString().contains(hint));
		for (int id : CONDITIONS) {
			// Only the chosen button is expected in white, e.g. choosing btn_semresposta expects
			// the other two in unselected_button.
			int colour = activity.getColor(id == chosen ? R.color.branco : R.color.unselected_button);
			assertEquals(colour, ((Button) activity.findViewById(id)).getCurrentTextColor());
		}
	}

	@Test
	public void startShowsBusyHintAndCountsRuns() {
		MainActivity activity = start();
		assertChosen(activity, R.id.btn_ocupado, "outra ligação");
		// The counter starts from 0, so the first launch stores 1 and a second launch in the same
		// test stores 2.
		assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("numRun", 0));
		assertEquals(2, start().getPreferences(Context.MODE_PRIVATE).getInt("numRun", 0));
	}

	@Test
	public void offerShowsOnEvenRunsFromTheSixthAndOpensTheSiteOnlyOnline() {
		// Size 9 so the index equals the run number 1 to 8; slot 0 stays unused.
		MainActivity[] runs = new MainActivity[9];
		AlertDialog[] offers = new AlertDialog[9];
		for (int run = 1; run <= 8; run++) {
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			runs[run] = start();
			offers[run] = ShadowAlertDialog.getLatestAlertDialog();
			// A dialog counts as new only if the latest one changed; run 7 still sees run 6's
			// dialog, so it expects false.
			assertEquals("run " + run, run == 6 || run == 8, offers[run] != before);
		}
		assertEquals("Oportunidade", shadowOf(offers[6]).getTitle());
		clickYes(offers[6]);
		// The default network is connected, so Yes opens Webview.
		assertEquals(Webview.class.getName(), shadowOf(runs[6]).getNextStartedActivity().getComponent().getClassName());

		ConnectivityManager network = (ConnectivityManager) runs[8].getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, Yes is expected to show an Aviso dialog and start nothing.
		shadowOf(network).setActiveNetworkInfo(null);
		clickYes(offers[8]);
		assertEquals("Aviso", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(runs[8]).getNextStartedActivity());
	}

	@Test
	public void choosingAConditionChangesHintAndWhiteButton() {
		MainActivity activity = start();
		String[] hints = { "outra ligação", "não atender", "desligado" };
		// Ends on index 0, proving the selection can return to the default condition.
		for (int i : new int[] { 1, 2, 0 }) {
			activity.findViewById(CONDITIONS[i]).performClick();
			assertChosen(activity, CONDITIONS[i], hints[i]);
		}
	}

	@Test
	public void dialsTheCodesOfTheChosenCondition() {
		MainActivity activity = start();
		((EditText) activity.findViewById(R.id.numero)).setText("11999");
		Intent call = click(activity, R.id.ativar);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("*67*11999#", call.getData().getSchemeSpecificPart());
		assertEquals("#67#", click(activity, R.id.desativar).getData().getSchemeSpecificPart());
		// Expected codes per condition: busy uses 67 (activate *67*11999#, off #67#, status
		// *#67*11#), no answer 61, unavailable 62; the status code does not contain the typed
		// number.
		assertEquals("*#67*11#", click(activity, R.id.status).getData().getSchemeSpecificPart());
		activity.findViewById(R.id.btn_semresposta).performClick();
		assertEquals("*61*11999#", click(activity, R.id.ativar).getData().getSchemeSpecificPart());
		activity.findViewById(R.id.btn_indisponivel).performClick();
		assertEquals("#62#", click(activity, R.id.desativar).getData().getSchemeSpecificPart());
	}

	@Test
	public void aDialThatCannotStartShowsAToast() {
		MainActivity activity = start();
		// Makes startActivity throw ActivityNotFoundException when nothing resolves the intent, so
		// nothing is recorded and null comes back.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertNull(click(activity, R.id.status));
		assertEquals("Houve um problema...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linksOpenTheirPages() {
		MainActivity activity = start();
		assertLoads(click(activity, R.id.link_site), Webview.class, R.string.url_site);
		assertLoads(click(activity, R.id.link_cliente), WebviewClientes.class, R.string.url_clientes);
	}

	private void assertLoads(Intent intent, Class<? extends Activity> page, int url) {
		assertEquals(page.getName(), intent.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(page, intent).setup().get();
		// Webview passes its WebView to setContentView, so it is the only child of the content
		// frame.
		WebView web = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(shown.getString(url), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void settingsItemIsConsumedAndRotationKeepsPortrait() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		// True means the item was consumed.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
		// Copies the current configuration so only the orientation differs.
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void contactPickFillsTheNumber() {
		MainActivity activity = start();
		EditText numero = (EditText) activity.findViewById(R.id.numero);
		Uri[] rows = new Uri[2];
		for (int i = 0; i < 2; i++) {
			ContentValues values = new ContentValues();
			// Numbers end in 0 and 1, so rows[1] holds 11987654321.
			values.put(Phone.NUMBER, "1198765432" + i);
			rows[i] = activity.getContentResolver().insert(Phone.CONTENT_URI, values);
		}
		activity.findViewById(R.id.findContact).performClick();
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(Phone.CONTENT_TYPE, pick.intent.getType());
		assertEquals(MainActivity.PICK_CONTACT_REQUEST, pick.requestCode);
		// The result's data is the second row's URI, which the activity must query to fill the
		// field.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(rows[1]));
		assertEquals("11987654321", numero.getText().toString());

		activity.findViewById(R.id.findContact).performClick();
		pick = shadowOf(activity).getNextStartedActivityForResult();
		// A canceled result with null data must leave the number unchanged.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals("11987654321", numero.getText().toString());
	}

}
