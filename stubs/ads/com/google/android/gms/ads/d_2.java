package com.google.android.gms.ads;

/**
 * Stand-in della libreria pubblicitaria (nomi offuscati): la richiesta di un banner.
 */
public class d_2 {

	public d_2 a() {
		return this;
	}
}
