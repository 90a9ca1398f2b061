/*
 * Holds fixed privacy-policy paragraphs and no logic. Each paragraph sits in a one-element array,
 * and readers take index 0. The app pair frames a list of third-party policies, and the web pair
 * frames the hosting platform's notice.
 */
package app.platform;

/**
 * Privacy policy texts: the part before the list of third-party policies and the part after it,
 * for the app stores and for the web build. Only the first entry of each array is shown.
 */
public class PrivacyTexts {

    /**
     * Adding a second entry changes nothing on screen, since only index 0 is read.
     */
    public static final String[] appIntro = {
            "Приложение не собирает персональные данные. Для показа рекламы и покупок используются "
                    + "сервисы третьих сторон, у которых есть свои политики конфиденциальности:"};

    public static final String[] appOutro = {
            "Отключить рекламу можно покупкой в приложении. Вопросы о конфиденциальности "
                    + "присылайте на адрес разработчика."};

    public static final String[] webIntro = {
            "Игра не собирает персональные данные. Рекламу показывает платформа, на которой "
                    + "размещена игра:"};

    public static final String[] webOutro = {
            "Вопросы о конфиденциальности присылайте на адрес разработчика."};
}
