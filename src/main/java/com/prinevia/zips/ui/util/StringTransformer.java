package com.prinevia.zips.ui.util;

public class StringTransformer {

  /**
   * Swaps each ASCII digit with the one five away; other characters pass through. For example
   * "0427" becomes "5972", and applying it twice restores the input.
   */
  public static String shiftDigits(String input) {
    StringBuilder sb = new StringBuilder();

    for (char c : input.toCharArray()) {
      if (Character.isDigit(c)) {
        // Shift certain digits to others
        if (c >= '0' && c <= '4') {
          c += 5;
        } else if (c >= '5' && c <= '9') {
          c -= 5;
        }
      }
      sb.append(c);
    }

    return sb.toString();
  }

  /**
   * Rotates a letter within a to z keeping its case; non-letters are returned unchanged. For
   * example 'Y' shifted by 3 becomes 'B'.
   */
  private static char shiftChar(char character, int shiftBy) {
    //if its not a letter return
    if (!Character.isLetter(character)) {
      return character;
    }
    //if it is uppercase — later set the case
    boolean isCapsLck = Character.isUpperCase(character);
    //converts the char to lower case
    character = Character.toLowerCase(character);
    //subtracts 97 to scale in alphabet then adds the shift, wrapping modulo 26
    character = (char) (((char) (character - 'a') + shiftBy) % 26);
    //adds 97 to brings down to ascii level
    character = (char) (character + 'a');
    //if return variable is supposed to be in caps lock
    if (isCapsLck) {
      //will return uppercase chars
      return Character.toUpperCase(character);
    }
    //else is not supposed to be in caps lock
    else {
      //will return lowercase chars
      return character;
    }
  }

  /**
   * Applies the letter rotation to every character of the input.
   */
  public static String shiftLetters(String input, int shiftBy) {
    StringBuffer buffer = new StringBuffer();

    for (char character : input.toCharArray()) {
      buffer.append(shiftChar(character, shiftBy));
    }

    return buffer.toString();
  }
}
