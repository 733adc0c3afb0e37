/*
 * Shows one web page full-screen; the page is the string resource whose id url() returns.
 */
package br.com.renlafen.encaminhamento;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

// Tela que mostra a página do site numa WebView
public class Webview extends Activity {

	// Endereço da página a carregar
	protected int url() {
		return R.string.url_site;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webview = new WebView(this);
		setContentView(webview);
		// Subclasses change the page only by overriding url().
		webview.loadUrl(getString(url()));
	}

}
