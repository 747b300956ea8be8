package rep;

import ctrl.tasks.ComParamTask;
import ctrl.tasks.ComTask;
import ctrl.tasks.TaskId;

import ui.components.AbstractParamPanel;

/**
 * A panel with the tasks that read, write and poll its parameters.
 */
public class ParamGroup {

	public final String name;
	final AbstractParamPanel panel;
	public final TaskId read, write, status;

	public ParamGroup(String name, AbstractParamPanel panel, TaskId read, TaskId write) {
		// IDLE means the group has nothing to poll.
		this(name, panel, read, write, TaskId.IDLE);
	}

	public ParamGroup(String name, AbstractParamPanel panel, TaskId read, TaskId write, TaskId status) {
		this.name = name;
		this.panel = panel;
		this.read = read;
		this.write = write;
		this.status = status;
	}

	public AbstractParamPanel getPanel() {
		return panel;
	}

	/** A new task polling the group's status; an IDLE one when the group has none. */
	public ComTask getStatusTask() {
		// A new task on every call, so each poll has its own task.
		return status == TaskId.IDLE ? new ComTask(TaskId.IDLE) : new ComParamTask(status);
	}

	@Override
	public String toString() {
		return String.format("%s: read %s, write %s, status %s", name, read, write, status);
	}
}
