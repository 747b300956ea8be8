package ui.components;

import ctrl.MAIN;
import ctrl.tasks.ComTask;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Shows how many tasks wait in the queue and lists them when pressed.
 */
public class TasksButton extends JButton {

	final Timer timer;

	public TasksButton(final MAIN main) {
		super("Zadania: 0");
		setToolTipText("queued tasks");
		// The count is polled every 500 ms. It is only refreshed while displayQueuedTasks is set
		// and an engine exists.
		timer = new Timer(500, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (MAIN.displayQueuedTasks && main.comEngine != null)
					setText("Zadania: " + main.comEngine.getTasks().size());
			}
		});
		timer.start();
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				List<ComTask> tasks = main.comEngine.getTasks();
				StringBuilder sb = new StringBuilder();
				for (ComTask t : tasks)
					sb.append(t).append('\n');
				// An empty queue shows a message of its own instead of an empty box.
				JOptionPane.showMessageDialog(MAIN.frame, tasks.isEmpty() ? "Brak zadań" : sb.toString(), "Zadania",
						JOptionPane.INFORMATION_MESSAGE);
			}
		});
	}

	/** The port panel is rebuilt when the console is toggled: a removed button stops counting. */
	@Override
	public void removeNotify() {
		super.removeNotify();
		timer.stop();
	}
}
