package rep;

import ctrl.MAIN;
import ctrl.tasks.ComParamTask;
import ctrl.tasks.ComTask;
import ctrl.tasks.TaskId;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ui.JobDialog;
import ui.components.AbstractParamPanel;
import ui.components.ColoredCheckBox;
import ui.components.ParamComboBox;
import ui.components.ParamTextField;

import util.Common;
import util.XPrintF;

/**
 * Keeps track of whether the parameters read from the device are valid, tells the group panels
 * when a parameter task ends and writes the parameters of a panel.
 */
public class ParamControl implements Common.Listener {

	final MAIN main;
	public final List<ParamGroup> groups = new ArrayList<>();
	/**
	 * Becomes true only after a whole-set read. invalidate() is the only thing that sets it back
	 * to false.
	 */
	public volatile boolean allValid = false;

	public ParamControl(MAIN main) {
		this.main = main;
		// MainPanel adds this listener for READ_PARAMS_ALL itself.
		for (TaskId id : TaskId.values())
			if (id.type == TaskId.Type.PARAM && id != TaskId.READ_PARAMS_ALL)
				ComTask.addGlobalListener(id, this);
	}

	public void add(List<ParamGroup> list) {
		groups.addAll(list);
	}

	public void printGroups() {
		for (ParamGroup pg : groups)
			XPrintF.xtprintfn(MAIN.DEBUG_PARAM_CONTROL, "GROUP: ", "%s", pg);
	}

	@Override
	public void stateChanged(Object source, Object id, Object state) {
		// Only a successful full read makes everything valid. Any other parameter task keeps the
		// flag as it is, yet the panels are updated on every state change.
		if (state == ComTask.State.RESP_OK && (id == TaskId.READ_VITIAL_SETTINGS || id == TaskId.READ_PARAMS_ALL))
			allValid = true;
		updatePanels(allValid);
	}

	void updatePanels(boolean valid) {
		for (ParamGroup pg : groups)
			pg.getPanel().update(valid);
	}

	/** Marks every parameter as not read. */
	public void invalidate() {
		allValid = false;
		for (Parameter p : Parameter.values())
			p.valid = false;
		updatePanels(false);
	}

	/** Writes the writable parameters bound in the panel, then saves the settings; true on success. */
	public boolean saveParameters(AbstractParamPanel panel) {
		Set<Parameter> params = new LinkedHashSet<>();
		collect(panel, params);
		// Read-only parameters are never written.
		params.removeIf(p -> p.readOnly);
		try {
			// A panel with no writable parameter still sends SAVE_SETTINGS.
			if (!params.isEmpty())
				Common.executeTask(new ComParamTask(new ArrayList<>(params), true));
			Common.executeTask(new ComTask(TaskId.SAVE_SETTINGS));
			return true;
		} catch (Exception e) {
			XPrintF.xeprintfn("Saving parameters failed: %s", e.getMessage());
			return false;
		}
	}

	static void collect(Container container, Set<Parameter> params) {
		// The parameter components are tested before Container. A matching component is taken as
		// it is and not searched inside.
		for (Component c : container.getComponents()) {
			if (c instanceof ParamTextField)
				params.add(((ParamTextField) c).getParameter());
			else if (c instanceof ParamComboBox)
				params.add(((ParamComboBox<?>) c).getParameter());
			else if (c instanceof ColoredCheckBox)
				params.add(((ColoredCheckBox) c).getParameter());
			else if (c instanceof Container)
				collect((Container) c, params);
		}
	}

	/**
	 * A run of tasks whose progress a JobDialog shows.
	 */
	public static class Job {
		public final List<ComTask> tasks = new ArrayList<>();
		public volatile int done;
		public volatile boolean failed;

		public int size() {
			return tasks.size();
		}
	}

	/** Writes every writable parameter, in packets that fit, then saves the settings. */
	public Job getSaveAllJob() {
		Job job = new Job();
		ArrayList<Parameter> params = Parameter.getAll();
		// These three are never part of a save-all, even though they are writable.
		params.removeIf(p -> p.readOnly || p == Parameter.RTC_SEC || p == Parameter.MODEM_COMMAND || p == Parameter.PSWD_HASH_1);
		// For example 120 parameters give packets of 50, 50 and 20.
		for (int i = 0; i < params.size(); i += 50)
			job.tasks.add(new ComParamTask(new ArrayList<>(params.subList(i, Math.min(i + 50, params.size()))), true));
		job.tasks.add(new ComTask(TaskId.SAVE_SETTINGS));
		return job;
	}

	/** Runs the job's tasks one by one on a thread of its own; the dialog follows them. */
	public void startJob(final Job job, final JobDialog dialog) {
		new Thread(() -> {
			// Stops at the first failing task. done counts only the tasks that finished, and
			// finished() is always called.
			for (ComTask task : job.tasks) {
				try {
					Common.executeTask(task);
				} catch (Exception e) {
					job.failed = true;
					XPrintF.xeprintfn("Job failed: %s", e.getMessage());
					break;
				}
				// Only this thread writes done, so the increment on the volatile field does not
				// race.
				job.done++;
				dialog.progress();
			}
			dialog.finished();
		}).start();
	}
}
