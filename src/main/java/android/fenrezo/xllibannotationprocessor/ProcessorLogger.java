/*
 * Wraps the compiler's Messager so processors can report notes, warnings and errors at three
 * severity levels. Each level has a plain form and a form tied to a source element.
 */
package android.fenrezo.xllibannotationprocessor;

import javax.annotation.processing.Messager;
import javax.lang.model.element.Element;
import javax.tools.Diagnostic;

public class ProcessorLogger {

    private Messager messager;

    public ProcessorLogger(Messager messager) {
        this.messager = messager;
    }

    public void note(CharSequence message) {
        messager.printMessage(Diagnostic.Kind.NOTE, message);
    }

    /**
     * Passing the element lets the compiler point the message at that element's declaration
     * instead of reporting it without a location.
     */
    public void note(Element element, CharSequence message) {
        messager.printMessage(Diagnostic.Kind.NOTE, message, element);
    }

    public void warn(CharSequence message) {
        messager.printMessage(Diagnostic.Kind.WARNING, message);
    }

    public void warn(Element element, CharSequence message) {
        messager.printMessage(Diagnostic.Kind.WARNING, message, element);
    }

    public void error(CharSequence message) {
        messager.printMessage(Diagnostic.Kind.ERROR, message);
    }

    public void error(Element element, CharSequence message) {
        messager.printMessage(Diagnostic.Kind.ERROR, message, element);
    }
}
