package ctrl.tasks;

public class ComCodesTask extends ComTask {

	public ComCodesTask(TaskId id) {
		super(id);
	}

	public static ComCodesTask buildCodesTasks(TaskId id) {
		return new ComCodesTask(id);
	}
}
