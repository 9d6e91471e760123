/*
 * Builds Texts for each locale and checks the New Game string and the last string. lv, ru and lt
 * get their own files, and bare "lt" shows that the language alone is enough. de-DE and a null
 * locale fall back to English.
 */
package evlenia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.Texts;

public class TextsTest {
    @Test
    public void lvRuAndLtLocalesLoadTheirFileAndOthersGetEnglish() {
        String[][] cases = {
            {"lv-LV", "Jauna spēle", "Labākais rezultāts: "},
            {"ru-RU", "Новая игра", "Лучший счёт: "},
            {"lt", "Naujas žaidimas", "Geriausias rezultatas: "},
            {"de-DE", "New Game", "Highest score: "},
            {null, "New Game", "Highest score: "},
        };
        for (String[] c : cases) {
            Texts texts = new Texts(c[0], null);
            assertEquals(c[1], texts.getText(Texts.NEW_GAME));
            assertEquals(c[2], texts.getText(Texts.STRING_COUNT - 1));
        }
    }
}
