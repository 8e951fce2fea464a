/*
 * Lets the user choose English or Spanish: one shared click listener sets the static Common.lang
 * to "es_sp" for the Spanish button and "en_US" otherwise, then closes the screen.
 */
package com.cytario.ir.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cytario.oaklandtellus.R;

/**
 * This activity displays the buttons to switch between English and Spanish language.
 * 
 */
public class ActivityLanguage extends Activity
{
	private Button buttonEnglish, buttonSpanish;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_activity_language);
		initialization();
	}

	/**
	 * Initializing xml componenets using findViewById
	 */
	private void initialization()
	{
		buttonEnglish = (Button) findViewById(R.id.buttonEnglish);
		buttonEnglish.setOnClickListener(clickListener);

		buttonSpanish = (Button) findViewById(R.id.buttonSpanish);
		buttonSpanish.setOnClickListener(clickListener);
	}

	/**
	 * Field initializers run during construction, before onCreate, so the listener already exists
	 * when initialization() attaches it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Any view other than buttonSpanish selects English.
			Common.lang = view.getId() == R.id.buttonSpanish ? "es_sp" : "en_US";
			finish();
		}
	};
}
