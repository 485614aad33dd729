package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
    private TextWrapper(){
    }

    /**
     * Returns null, not an empty array, when no lines are produced; callers must check.
     */
    public static String[] wrap(final String text,
            final Font font, final int lineWidth) {

        String[] result = null;
        final int size;
        int linePos;
        int lineEnd;
        String line;
        boolean isEnd;

        int stIndex;
        String s;
        int endIndex;

        // Starting guess for characters per line, refined below per line by actual measurement.
        int charCount = measureCharCount(font, lineWidth);
        String[] lines = splitLines(text);
        final Vector vLines = new Vector();

        for (int i = 0; i < lines.length; i++) {
            line = lines[i];
            linePos = 0; // в line указатель на начало ещё не напечатанной части строки
            lineEnd = line.length(); // конец строки
            isEnd = false; //конец напечатан или нет
            if (lineEnd > 0) {
                // простое разбиение
            } else {
                vLines.addElement(""); //на всякий случай пустые строки
                isEnd = true;
            }

            while (!isEnd) {
                if (linePos < lineEnd) {

                    // charCount is not reset between lines, so a short line shrinks the guess used
                    // for all later lines.
                    if (linePos + charCount > lineEnd) {
                        // индекс в пределы строки не выходит
                        charCount = lineEnd - linePos;
                    }
                    //взять подстроку и посчитать ширину
                    s = line.substring(linePos, linePos + charCount);
                    //если подстрока меньше ширины линии и конец строки
                    //не вышли за вышли границу, то вернуть:
                    while ((font.stringWidth(s) < (lineWidth - 1))
                            && ((linePos + charCount) < lineEnd)) {
                        charCount++;
                        s = line.substring(linePos, linePos + charCount);
                    }
                    // взять на единичку меньшую подстроку, пока не поместится
                    // ширина строки дожна быть меньше линии
                    while (font.stringWidth(s) >= lineWidth) {
                        charCount--;
                        s = line.substring(linePos, linePos + charCount);
                    }

                    if ((linePos + charCount) < lineEnd) {
                        //проверить - пробел на границе?
                        if (line.charAt(linePos + charCount) == ' ') {
                            linePos = linePos + charCount + 1; //прыгнуть на одну позицию, чтобы не было пробела в начале
                        } else {
                            //найти граничный пробел
                            endIndex = s.lastIndexOf(' ');
                            // не нашли пробела, конец строки
                            if (endIndex < 1) {
                                // No space fits, so the word is kept whole even if it overflows,
                                // breaking at the next space or line end.
                                stIndex = line.indexOf(' ',
                                        linePos + charCount);
                                if (stIndex == -1) {
                                    s = line.substring(linePos,
                                            lineEnd);
                                    isEnd = true;
                                } else {
                                    s = line.substring(linePos,
                                            stIndex);
                                    linePos = stIndex + 1; //прыгнуть через пробел, чтобы он не попал в строку               
                                }
                            } else { // пробел в подстроке
                                s = line.substring(linePos,
                                        linePos + endIndex);
                                linePos = linePos + endIndex + 1;
                                //прыгнуть через пробел, чтобы он не попал в строку
                            }
                        }
                    } else {
                        isEnd = true;
                    }
                    vLines.addElement(s);
                } else {
                    // end,cos end == length
                    isEnd = true;
                }
            }
        }

        size = vLines.size();
        if (size > 0) {
            result = new String[size];
            for (int i = 0; i < size; i++) {
                result[i] = (String) vLines.elementAt(i);
            }
        }
        return result;
    }

   /**
    * Подсчитать кол-во символов, которые помещаются с заданной
    * ширине в строку
    * @param font font
    * @param lineWidth int
    * @return int
    */
    private static int measureCharCount(final Font font,
            final int lineWidth) {
        int res;
        String s = "aa";
        res = 2;
        while (font.stringWidth(s) < lineWidth) {
            res++;
            s = s + 'a';
        }
        res--; //возврат 1 символа
        return res;
    }

    /**
     * разбить на строки
     * @param drawStr String
     * @return String[]
     */
    private static String[] splitLines(final String drawStr) {
        Vector v = new Vector();
        int index;
        String line;

        int strPos = 0;
        index = drawStr.indexOf('\n');

        while (index >= 0) {
            line = drawStr.substring(strPos, index);
            // substring never returns null, so this branch is never taken.
            if (line == null) {
                line = "";
            }
            v.addElement(line);

            strPos = index + 1;
            index = drawStr.indexOf('\n', strPos);
        }
        v.addElement(drawStr.substring(strPos, drawStr.length()));

        index = v.size();
        final String[] table = new String[index];

        for (int i = 0; i < index; i++) {
            table[i] = (String) v.elementAt(i);
        }

        return table;
    }
}
