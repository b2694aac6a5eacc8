package rentebex.listeners;

import rentebex.dialog.Alert;

/**
 * Returning true closes the alert; false keeps it open.
 */
public interface AlertCallListener {
    Boolean onOk(Alert alert);

    Boolean onCannel(Alert alert);
}
