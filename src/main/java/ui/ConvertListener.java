/*
 * Handles a convert action in the main window by reading the first character of the input field.
 * It fills six output areas from the e.a through e.f tables for that character. It then builds a
 * b_2 settings object from the three combo selections and shows the lines from e.a(letter,
 * settings) in the result area. All text reaches the frame through MainFrame's static accessors.
 */
package ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.a.a.e;
import net.a.a.a.a_2;
import net.a.a.a.b_2;
import net.a.a.a.c_2;
import net.a.a.a.d_2;

final class ConvertListener implements ActionListener {
    private final MainFrame frame;

    ConvertListener(final MainFrame frame) {
        this.frame = frame;
    }

    /**
     * Each line, the last included, gets the platform line separator appended. A null or empty
     * array gives an empty string.
     */
    private String joinLines(String[] lines) {
        StringBuffer sb = new StringBuffer();
        if (lines != null && lines.length > 0) {
            for (int i = 0; i < lines.length; i++) {
                sb.append(lines[i]);
                sb.append(System.getProperty("line.separator"));
            }
        }
        return sb.toString();
    }

    /**
     * Each output area gets a different table for the same character, one line per array element.
     */
    private void updateTables(char letter) {
        MainFrame.getOutput1(frame).setText(joinLines(e.a(letter)));
        MainFrame.getOutput2(frame).setText(joinLines(e.b(letter)));
        MainFrame.getOutput3(frame).setText(joinLines(e.c(letter)));
        MainFrame.getOutput4(frame).setText(joinLines(e.d(letter)));
        MainFrame.getOutput5(frame).setText(joinLines(e.e(letter)));
        MainFrame.getOutput6(frame).setText(joinLines(e.f(letter)));
    }

    private void convert(char letter, String rotorText, String ringText, String reflectorText) {
        String[] resultLines = null;
        b_2 settings = new b_2();
        // Each group compares the selected text with the frame's option arrays using ==. If no
        // entry matches, that group makes no call on settings.
        if (frame.rotorOptions[0] == rotorText) {
            settings.a(c_2.a);
        } else if (frame.rotorOptions[1] == rotorText) {
            settings.a(c_2.b);
        } else if (frame.rotorOptions[2] == rotorText) {
            settings.a(c_2.c);
        }
        if (frame.ringOptions[0] == ringText) {
            settings.a(d_2.a);
        } else if (frame.ringOptions[1] == ringText) {
            settings.a(d_2.b);
        } else if (frame.ringOptions[2] == ringText) {
            settings.a(d_2.c);
        }
        if (frame.reflectorOptions[0] == reflectorText) {
            settings.a(a_2.b);
        } else if (frame.reflectorOptions[1] == reflectorText) {
            settings.a(a_2.a);
        }
        // If the call throws, resultLines stays null, so the result area is set to an empty string
        // rather than keeping old text.
        try {
            resultLines = e.a(letter, settings);
        } catch (net.a.a.a.a.a_2 e) {
            e.printStackTrace();
        }
        String resultText = joinLines(resultLines);
        MainFrame.getResultArea(frame).setText(resultText);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // Empty input does nothing; otherwise only the first character is used.
        if (MainFrame.getInputField(frame).length() == 0) {
            return;
        }
        // Only the first character is used; any further input is ignored.
        char letter = MainFrame.getInputField(frame).charAt(0);
        // The tables are refreshed before convert, so they update even when the conversion itself
        // fails.
        updateTables(letter);
        convert(letter,
                (String) MainFrame.getRotorCombo(frame).getSelectedItem(),
                (String) MainFrame.getRingCombo(frame).getSelectedItem(),
                (String) MainFrame.getReflectorCombo(frame).getSelectedItem());
    }

}
