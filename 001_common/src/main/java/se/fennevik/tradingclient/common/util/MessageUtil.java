/*
 * Static wrappers over the NetBeans dialog API. Every message helper builds a NotifyDescriptor and
 * ends in one of two sinks. show blocks in DialogDisplayer.notify and returns the user's chosen
 * option. showLater passes the descriptor to notifyLater and returns at once. The get* helpers
 * build DialogDescriptor, NotifyDescriptor and Dialog objects for callers that need custom panes,
 * options or button listeners, and each overload chains down to the full-argument version.
 */
package se.fennevik.tradingclient.common.util;

import java.awt.Dialog;
import java.awt.event.ActionListener;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;

/**
 * Static utility class to simplify use of openide class(es).
 *
 */
public class MessageUtil {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private MessageUtil() {
    }

    /**
     * Every dialog in this class goes through this single accessor to the platform's default
     * displayer.
     */
    public static DialogDisplayer getDialogDisplayer() {
        return DialogDisplayer.getDefault();
    }

    /**
     * Blocking message dialog.
     * <p>
     * Shows a "simple", one-message-only dialog.
     */
    public static Object show(String message, MessageType messageType) {
        // MessageType supplies the matching NotifyDescriptor message-type int, so callers avoid
        // passing the raw constants that the int overload below takes.
        return show(new NotifyDescriptor.Message(message, messageType.getNotifyDescriptorType()));
    }

    public static Object show(String message, int messageType) {
        // messageType is expected to be a NotifyDescriptor constant such as
        // NotifyDescriptor.WARNING_MESSAGE.
        return show(new NotifyDescriptor.Message(message, messageType));
    }

    public static Object show(String message) {
        // With no type given, NotifyDescriptor.Message falls back to its information message type.
        return show(new NotifyDescriptor.Message(message));
    }

    /**
     * Blocking message dialog.
     * <p>
     * Shows customized dialog.
     */
    public static Object show(NotifyDescriptor nf) {
        // notify blocks the calling thread until the dialog closes, then returns the selected
        // option, for example NotifyDescriptor.OK_OPTION or CLOSED_OPTION.
        return getDialogDisplayer().notify(nf);
    }

    /**
     * Non-blocking message dialog.
     * <p>
     * Shows a "simple", one-message-only box.
     */
    public static void showLater(String message, MessageType messageType) {
        showLater(new NotifyDescriptor.Message(message, messageType.getNotifyDescriptorType()));
    }

    public static void showLater(String message, String title, int messageType) {
        NotifyDescriptor.Message nd = new NotifyDescriptor.Message(message, messageType);
        // Only this overload sets a title; the others keep the descriptor's default title.
        nd.setTitle(title);
        showLater(nd);
    }

    public static void showLater(String message, int messageType) {
        showLater(new NotifyDescriptor.Message(message, messageType));
    }

    public static void showLater(String message) {
        showLater(new NotifyDescriptor.Message(message));
    }

    /**
     * Non-blocking message dialog.
     * <p>
     * Shows customized dialog.
     */
    public static void showLater(NotifyDescriptor nf) {
        // notifyLater queues the dialog for display and returns before the user answers, so there
        // is no result to hand back.
        getDialogDisplayer().notifyLater(nf);
    }

    public static void showException(String message, Throwable exception) {
        // Reports the throwable through the platform's Exceptions handler instead of building a
        // NotifyDescriptor.
        Exceptions.printStackTrace(exception);
    }

    public static void showExceptionDialog(Throwable t, String errorMsg) {
        // Unlike showException, this builds a dialog that carries both the throwable and errorMsg,
        // shown through the non-blocking path.
        NotifyDescriptor nd = new NotifyDescriptor.Exception(t, errorMsg);
        showLater(nd);
    }

    public static Object showConfirmDialog(Object message, String title) {
        // Blocking; the caller compares the result with NotifyDescriptor.OK_OPTION or
        // CANCEL_OPTION to learn the answer.
        NotifyDescriptor nd = new NotifyDescriptor.Confirmation(message, title,
                NotifyDescriptor.OK_CANCEL_OPTION);
        return show(nd);
    }

    public static Object showConfirmDialog(Object message, String title, int optionType, int msgType) {
        NotifyDescriptor nd = new NotifyDescriptor.Confirmation(message, title,
                optionType);
        // The message type is set after construction because the Confirmation constructor used
        // here takes only the option type.
        nd.setMessageType(msgType);
        return show(nd);
    }

    public static void showInfoDialog(String message) {
        show(message, MessageType.INFO);
    }

    public static void showInfoDialogLater(String message) {
        showLater(message, MessageType.INFO);
    }

    public static void showErrorDialog(String message) {
        show(message, MessageType.ERROR);
    }

    public static void showErrorDialogLater(String message) {
        showLater(message, MessageType.ERROR);
    }

    public static void showError(String message, Throwable exception) {
        showException(message, exception);
    }

    public static void showErrorLater(String message, Throwable exception) {
        showException(message, exception);
    }

    public static void showQuestion(String message) {
        show(message, MessageType.QUESTION);
    }

    public static void showQuestionLater(String message) {
        showLater(message, MessageType.QUESTION);
    }

    public static void showWarning(String message) {
        show(message, MessageType.WARNING);
    }

    public static void showWarningLater(String message) {
        showLater(message, MessageType.WARNING);
    }

    public static void showPlain(String message) {
        show(message, MessageType.PLAIN);
    }

    public static void showPlainLater(String message) {
        showLater(message, MessageType.PLAIN);
    }

    /* DialogDisplayer extension */
    public static Dialog getDialog(DialogDescriptor dd) {
        // createDialog only builds the Dialog; the caller must make it visible and dispose of it.
        return getDialogDisplayer().createDialog(dd);
    }

    public static Dialog getDialog(Object innerPane, String title) {
        return getDialog(getDialogDescriptor(innerPane, title));
    }

    public static Dialog getDialog(Object innerPane, String title,
                                   boolean modal, Object[] options, Object initVal,
                                   ActionListener listener) {
        final DialogDescriptor dd = getDialogDescriptor(innerPane, title, modal, options,
                initVal, listener);
        return getDialog(dd);
    }

    public static Dialog getDialog(Object innerPane, String title,
                                   boolean modal, Object[] options, Object initVal,
                                   ActionListener listener, Object[] closingOptions) {
        final DialogDescriptor dd = getDialogDescriptor(innerPane, title, modal, options,
                initVal, listener);
        // Only the options listed here close the dialog when pressed; the others reach the
        // listener and leave the dialog open.
        dd.setClosingOptions(closingOptions);
        return getDialog(dd);
    }

    /*
     * Convenience DialogDescriptor accessors
    */
    public static DialogDescriptor getDialogDescriptor(Object innerPane, String title) {
        return new DialogDescriptor(innerPane, title);
    }

    public static DialogDescriptor getDialogDescriptor(Object innerPane, String title,
                                                       boolean modal, Object[] options,
                                                       Object initVal, ActionListener listener) {
        // The help context is fixed to HelpCtx.DEFAULT_HELP, and the listener receives the option
        // button presses.
        return new DialogDescriptor(innerPane, // inner pane
                title, // title
                modal, // modal
                options, initVal, // initial value
                0, // options align
                HelpCtx.DEFAULT_HELP, listener);
    }

    public static DialogDescriptor getDialogDescriptor(Object innerPane, String title, Object[] options) {
        final DialogDescriptor dialogDescriptor = getDialogDescriptor(innerPane, title);
        // Replaces the default option buttons with the given ones; modality and listener stay at
        // the two-argument constructor's defaults.
        dialogDescriptor.setOptions(options);
        return dialogDescriptor;
    }

    /**
     * Convenience accessor for NotifyDescriptor
     */
    public static NotifyDescriptor getNotifyDescriptor(Object message, String title, int optionType,
                                                       int messageType,
                                                       Object[] options,
                                                       Object initialValue) {
        // A plain descriptor, not a Message or Confirmation, meant to be passed to show or
        // showLater with fully custom options and an initial value.
        return new NotifyDescriptor(message, title, optionType, messageType, options, initialValue)
                ;
    }
}
