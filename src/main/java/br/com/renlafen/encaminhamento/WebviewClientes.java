/*
 * Reuses Webview's screen, overriding only the string resource it loads.
 */
package br.com.renlafen.encaminhamento;

// Tela que mostra a página dos clientes do site
public class WebviewClientes extends Webview {

	@Override
	protected int url() {
		return R.string.url_clientes;
	}

}
