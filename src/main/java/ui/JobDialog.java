package ui;

import ctrl.MAIN;

import javax.swing.JDialog;

import rep.ParamControl;

public class JobDialog extends JDialog {

	final ParamControl.Job job;

	public JobDialog(String title, ParamControl.Job job) {
		super(MAIN.frame, title, false);
		this.job = job;
	}

	public void progress() {
	}

	public void finished() {
	}
}
