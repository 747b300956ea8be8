package ctrl.tasks;

public class ComRecordTask extends ComTask {

	public ComRecordTask(TaskId id) {
		super(id);
	}
}
