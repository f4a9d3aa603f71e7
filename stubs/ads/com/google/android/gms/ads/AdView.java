package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in della libreria pubblicitaria (nomi offuscati): il banner, che accetta le richieste e non mostra annunci.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a(d_2 request) {
	}
}
