/*
 * Builds one WebUI from Glb.context, so Glb.init must run first; _ViewController destroys that
 * view and clears mainSvc.
 */
package com.PrivaTra;

public class ViewController {
	public MainSvc mainSvc = new MainSvc();

	public static class MainSvc {
		public WebUI WebUI = new WebUI(Glb.context);
	}

	public void _ViewController() {
		mainSvc.WebUI.destroy();
		mainSvc = null;
	}
}
