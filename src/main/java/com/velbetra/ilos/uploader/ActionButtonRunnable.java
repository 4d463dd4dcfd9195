package com.velbetra.ilos.uploader;

final class ActionButtonRunnable implements Runnable
{
	private UploadActivity activity;
	private String text;
	private Boolean buttonEnabled;
	
	ActionButtonRunnable(UploadActivity activity, String text, Boolean buttonEnabled)
	{
		this.activity = activity;
		this.text = text;
		this.buttonEnabled = buttonEnabled;
	}
	
	@Override
	public final void run()
	{
		// A null or empty text keeps the field's current text. The enabled state is applied either
		// way.
		if (text != null && text.length() > 0)
		{
			activity.titleEdittext.setText(text);
		}
		activity.titleEdittext.setEnabled(buttonEnabled);
	}
}
