package br.com.renlafen.encaminhamento;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {
	
	static final int PICK_CONTACT_REQUEST = 1;
	private String action_number;
	private String explain;
	String action = "";

	// onCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Standard Android onCreate
		super.onCreate(savedInstanceState);

		// Define XML layout
		setContentView(R.layout.activity_main);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Conta as execuções e oferece o serviço a partir da sexta, em execuções pares
		SharedPreferences mPref;
		// getPreferences keeps a private file scoped to this activity.
		mPref = getPreferences(MODE_PRIVATE);
		int c = mPref.getInt("numRun", 0);
		c++;
		// The counter is incremented and committed before the check, so the first launch stores 1.
		mPref.edit().putInt("numRun", c).commit();

		// The offer dialog shows on runs 6, 8, 10 and so on. It never shows on the first five runs
		// or on odd runs.
		if (c > 5 && c % 2 == 0) {

			new AlertDialog.Builder(this)
					.setTitle("Oportunidade")
					.setMessage(
							"Que tal você encaminhar suas chamadas para uma equipe profissional de Secretárias Virtuais?")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// The webview needs a network, so without one only a warning
									// is shown and nothing is launched.
									if (!isOnline()) {

										// Alerta se não estiver online
										new AlertDialog.Builder(MainActivity.this)
												.setTitle("Aviso")
												.setMessage(
														"É necessário uma conexão de dados para continuar. Por favor, conecte-se à Internet e tente novamente.")
												.setIcon(
														android.R.drawable.ic_dialog_alert)
												.show();

									} else {

										Intent webview_activity = new Intent(
												MainActivity.this,
												Webview.class);
										startActivity(webview_activity);

									}

								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// do nothing
								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
					.show();
		}

		// Define os componentes disponíveis na interface do app
		Button ativar = (Button) findViewById(R.id.ativar);
		Button desativar = (Button) findViewById(R.id.desativar);
		Button status = (Button) findViewById(R.id.status);
		final EditText numero = (EditText) findViewById(R.id.numero);
		final ImageButton contatos = (ImageButton) findViewById(R.id.findContact);
		final TextView dica = (TextView) findViewById(R.id.dica);
		final Button ocupado = (Button) findViewById(R.id.btn_ocupado);
		final Button indisponivel = (Button) findViewById(R.id.btn_indisponivel);
		final Button semresposta = (Button) findViewById(R.id.btn_semresposta);

		// Help text elements
		TextView link_site = (TextView) findViewById(R.id.link_site);
		TextView link_cliente = (TextView) findViewById(R.id.link_cliente);

		// Action listener para link do site
		link_site.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Launches the webview
				Intent webview_activity = new Intent(MainActivity.this,
						Webview.class);
				startActivity(webview_activity);

			}
		});

		// Action listener para link do cliente
		link_cliente.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Launches the webview
				Intent webview_activity = new Intent(MainActivity.this,
						WebviewClientes.class);
				startActivity(webview_activity);

			}
		});

		// Ação default (selecionar ocupado na inicialização)
		action = "ocupado";
		// getExplain also stores its result in explain. The default selection must match one of the
		// three known actions, or the hint is empty and every dial button refuses.
		explain = getExplain(action);
		dica.setText(explain);

		ocupado.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ocupado.setTextColor(getResources().getColor(
						R.color.branco));
				indisponivel.setTextColor(getResources().getColor(
						R.color.unselected_button));
				semresposta.setTextColor(getResources().getColor(
						R.color.unselected_button));
				action = "ocupado";
				explain = getExplain(action);
				dica.setText(explain);
			}
		});

		semresposta.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ocupado.setTextColor(getResources().getColor(
						R.color.unselected_button));
				indisponivel.setTextColor(getResources().getColor(
						R.color.unselected_button));
				semresposta.setTextColor(getResources().getColor(
						R.color.branco));
				action = "semresposta";
				explain = getExplain(action);
				dica.setText(explain);
			}
		});

		indisponivel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ocupado.setTextColor(getResources().getColor(
						R.color.unselected_button));
				indisponivel.setTextColor(getResources().getColor(
						R.color.branco));
				semresposta.setTextColor(getResources().getColor(
						R.color.unselected_button));
				action = "indisponivel";
				explain = getExplain(action);
				dica.setText(explain);
			}
		});

		contatos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pickContact();

			}
		});

		// Action listener para ativar serviço
		ativar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String num = numero.getText().toString();
				action_number = getNetworkCode(action);
				// action_number is compared by identity with the "00" literal that getNetworkCode
				// returns, so only that sentinel reaches the invalid-option toast. Any known
				// action dials.
				if (action_number != "00") {
					try {
						// Builds the activation string from the action code and the typed number.
						// For example, "ocupado" with 11999 dials *67*11999#. The '#' is
						// percent-encoded because an unencoded '#' in a URI starts a fragment and
						// would cut the dialed string.
						Uri uri = Uri.parse("tel:" + Uri.encode("*")
								+ action_number + Uri.encode("*") + num
								+ Uri.encode("#"));
						// ACTION_CALL dials without user confirmation. If the activity cannot be
						// started, for example when call permission is missing, the catch below
						// shows a toast instead of crashing.
						Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
						startActivity(callIntent);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								"Houve um problema...", Toast.LENGTH_LONG)
								.show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Opção inválida...", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		// Action listener para desativar serviço
		desativar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				action_number = getNetworkCode(action);
				if (action_number != "00") {
					try {
						// Deactivation wraps the code in '#'. For example, "ocupado" dials #67#.
						Uri uri = Uri.parse("tel:" + Uri.encode("#")
								+ action_number + Uri.encode("#"));
						Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
						startActivity(callIntent);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								"Houve um problema...", Toast.LENGTH_LONG)
								.show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Opção inválida...", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		// Action listener para status do serviço
		status.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				action_number = getNetworkCode(action);
				if (action_number != "00") {
					try {
						// The whole query string is encoded at once. For example, "ocupado" dials
						// *#67*11#.
						Uri uri = Uri.parse("tel:"
								+ Uri.encode("*#" + action_number + "*11#"));
						Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
						startActivity(callIntent);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								"Houve um problema...", Toast.LENGTH_LONG)
								.show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Opção inválida...", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

	}

	// Código para pegar contato da agenda
	private void pickContact() {
		Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
		// setType clears the URI passed to the constructor, so the picker is chosen by the phone
		// MIME type alone and returns one phone data row.
		pickContactIntent.setType(Phone.CONTENT_TYPE); 
		                                               
		startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST); 
		                                                                 
	}

	// Método para atribuir explicação da ação
	private String getExplain(String action) {

		// action is only ever assigned from string literals in this class, so these identity
		// checks match. A value built at run time would fall through to the empty explanation.
		if (action == "ocupado") {
			explain = "As chamadas serão encaminhadas quando você estiver em outra ligação. (Não deixe mais aquele beep-beep atrapalhar sua ligação atual!)";
		} else if (action == "semresposta") {
			explain = "As chamadas serão encaminhadas quando você decidir não atender seu telefone. (Em reunião? No cinema? No consultório?)";
		} else if (action == "indisponivel") {
			explain = "As chamadas serão encaminhadas quando o seu telefone estiver desligado ou fora de área. (Sem bateria? Na estrada? Precisando de um tempo?)";
		} else {
			explain = "";
		}

		return explain;
	}

	// Método para devolver o código da ação (USSD)
	private String getNetworkCode(String action) {

		// Same identity rule as getExplain. Writes the field action_number as a side effect besides
		// returning it.
		if (action == "ocupado") {
			action_number = "67";
		} else if (action == "indisponivel") {
			action_number = "62";
		} else if (action == "semresposta") {
			action_number = "61";
		} else {
			// "00" is the sentinel the button handlers check to refuse dialing.
			action_number = "00";
		}

		return action_number;
	}

	// Método para fazer match do número de telefone da agenda e preencher input
	// do app
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_CONTACT_REQUEST) {
			if (resultCode == RESULT_OK) {
				// O usuário escolheu contato
				Uri contactUri = data.getData();
				// Define qual info a query deve retornar
				String[] projection = { Phone.NUMBER };
				// Executa query
				Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
				
				// Only the first row is read. A phone data row holds a single number.
				cursor.moveToFirst();

				// Pega o índice da coluna de interesse
				int column = cursor.getColumnIndex(Phone.NUMBER);

				// String phone
				String number = cursor.getString(column);
				cursor.close();

				// The view is looked up again because the final local from onCreate is out of
				// scope here.
				EditText numero = (EditText) findViewById(R.id.numero);
				numero.setText(number);

			}
		}
	}

	// Método indica se online
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A connection still being set up also counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	// Método para fixar orientação da tela
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Orientation is forced back to portrait on every configuration change delivered to this
		// activity.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	// Método para criação do options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	// Método para seleção do options menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
