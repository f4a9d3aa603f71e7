package it.ralrito.satelliteviewpro.settings;

/**
 * Coppia di valori: ImageFetcher vi tiene i link di zoom "in" e "out" della pagina.
 */
public class Credentials {

	private String username;

	private String password;


	public void setUsername(String username) {
		this.username = username;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
