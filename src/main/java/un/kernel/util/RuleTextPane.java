package un.kernel.util;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import so.swing.SpecialFocusProcessing;
import so.util.DebugOutput;

import un.kernel.util.parser.ParseException;
import un.kernel.util.parser.ReadOnlyException;
import un.kernel.util.parser.RuleParser;
import un.kernel.util.parser.Token;
import un.kernel.util.parser.TokenMgrError;

/**
 * A JTextPane with an attached RuleSyntaxDocument for editing rules.
 * Rules are encoded to and decoded from their byte form, and tokens
 * that cause syntax errors are flagged in red.
 */

public class RuleTextPane extends JTextPane implements RuleSyntaxClasses, SpecialFocusProcessing, Cloneable {
  private static final long serialVersionUID = 1L;

  private final EditorPopupTable popup;
  private final AbstractParserEnvironment environment;
  private int indentLevel = 0;				// setting for the indent level
  private boolean syntaxError = false;			// true if parser error encountered
  private int errorType = 0;				// non-zero if rule fails parsing
  private final RuleSyntaxDocument rsd;
  private final LegacyCharset lc;

  private boolean enabledForEditing = false; // 'false' indicates defaults state which
  											// leads rule text editor to pop open
  											// on a click-or-anykey special event,
  											// while 'true' indicates that it should
  											// display like an ordinary JTextField
  private JPopupMenu popupMenu;
  private RuleEditorDialog editorDialog;

    /**
     * Constructs a RuleTextPane bound to the token list of the given parser
     * environment.  The token list contains the known functions, variables and
     * keywords as objects of class RuleFunction, RuleVariable and RuleKeyword.
     * @param env the AbstractParserEnvironment that supplies the token list.
     */
    public RuleTextPane(AbstractParserEnvironment env) {
      super();
      
      // The parser is a single static instance shared by all panes, and it is re-initialised with
      // the rule bytes before every parse.
      if (RuleParser.ruleParser == null) {
          RuleParser.ruleParser = new RuleParser(new ByteArrayInputStream(new byte[0]));
      } else {
          RuleParser.ruleParser.ReInit(System.in);
      }
      
      environment = env;

      lc = new LegacyCharset();
      
      rsd = new RuleSyntaxDocument(this, environment.getTokenList());
      this.setDocument(rsd);
      popup = new EditorPopupTable(this, rsd.allKeywords);
      rsd.setPopupMenu(popup);
      // addStyle puts the styles into the document set just above, where parseText later looks up
      // "Bold Italic Red" by name. This call must therefore stay after setDocument.
      initAttributes();
      
      installKeyBindings(getInputMap(JComponent.WHEN_FOCUSED),
              getActionMap());      
      addFocusListener(new RuleFocusListener());
      // Until enabled for editing, keys open the editor dialog and change no text here.
      setEditable(enabledForEditing);

      addKeyListener(new KeyAdapter() {
    	  public void keyTyped(KeyEvent e) {
    		  //if the text field is enabled for editing, allow all keys to input into the field
    		  if (isEnabledForEditing()) {
    			  return;
    		  }

    		  //all non-action keys except Tab should launch the dialog automatically
    		  if (!e.isActionKey()) {
    			  // VK_TAB has the same value as the '\t' character, so the typed character can be
    			  // compared with it.
    			  if (e.getKeyChar() != KeyEvent.VK_TAB) {
	    			  editorDialog.setVisible(true);
	    			  e.consume();
    			  }
    			  else {
    				editorDialog.forcePageToFocusNextComponent();
    			  }
    		  }
    	  }
    	});
      
      addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
    		  //if the text field is enabled for editing, clicks are handled like in an ordinary field
    		  if (isEnabledForEditing()) {
    			  return;
    		  }

    		  //a double click launches the dialog
    		  if (e.getClickCount() == 2) {
    			editorDialog.setVisible(true);
    			e.consume();
    		  }
    	  }
    	});
}

    private void initAttributes() {
      Style style = this.addStyle("Normal", null);
      StyleConstants.setForeground(style, Color.BLACK);
      StyleConstants.setItalic(style, false);
      StyleConstants.setBold(style, false);
      style = this.addStyle("Bold Italic Red", null);
      StyleConstants.setBold(style, true);
      StyleConstants.setForeground(style, Color.RED);
      StyleConstants.setItalic(style, true);
    }

    /**
     * Helper function for decodeRule(), reads digits and '.' from the current
     * buffer position and appends them to the rule, followed by a space if a
     * number was read.
     * @param buffer the encoded rule; its position is advanced past the number.
     * @param rule the decoded rule being built.
     * @return true if no numeric constant was found at the current position.
     */
   protected boolean notConstant(ByteBuffer buffer, StringBuffer rule) {
      int b = buffer.position();
      byte c = buffer.get();
      while (('0' <= c && c <= '9') || c == '.') {
         rule.append((char) c); 
         if (!buffer.hasRemaining()) {
            // The number ends the rule, so there is no byte after it to step back over.
            rule.append(" ");
            return false;
         }
         c = buffer.get();
      }
      // Steps back over the byte that ended the loop, so the next helper sees it.
      buffer.position(buffer.position()-1);
      
      if (b != buffer.position()) {
        rule.append(" ");
      }
      return (b == buffer.position());
   }

   /**
    * Helper function for decodeRule(), checks whether the current byte is " to start a string.
    * Subsequent bytes are read (as characters appearing between the " marks) until it
    * reaches a terminal " to end a string.
    * @param buffer the encoded rule; its position is advanced past the string.
    * @param rule the decoded rule being built.
    * @return true if no quoted string was found at the current position.
   */
   protected boolean notString(ByteBuffer buffer, StringBuffer rule) {
      int b = buffer.position();
      byte c = buffer.get();
      if (c == '"') {
         rule.append((char) c);
         buffer.mark();
         c = buffer.get();
         int len =  1;
         // len counts the bytes after the opening quote up to and including the closing one. For
         // "ab" len is 3, and the 2 content bytes are decoded together. An empty "" gives a
         // zero-length buffer.
         while (c != '"' && buffer.hasRemaining()) {
            c = buffer.get();
            len++;
         }
         buffer.reset();
         byte[] minibuf = new byte[len-1];
         buffer.get(minibuf);
         buffer.get(); 
         String s = lc.byte2string(minibuf);
         rule.append(s); 
         rule.append((char) c);
         rule.append(" "); 
      } else {
         buffer.position(buffer.position()-1);
      }

      return (b == buffer.position());
   }

   protected int unsignedByteToInt(byte b) {
      // Masking stops bytes 128 to 255 from turning negative: (byte) 0xC8 gives 200 rather than
      // -56.
      return (b & 0xFF);
   }

   /**
    * Returning false keeps the document area from
    * wrapping to the viewport width, thereby avoiding the
    * reformatting of long rules.
    */
   public boolean getScrollableTracksViewportWidth() {
      return false;
   }
   
   /**
    * Ensures that the width of the text pane does not
    * shrink below the width of its parent.
    */
   public void setSize(Dimension d) {
      // The pane must already have a parent whenever it is resized.
      if( d.width < getParent().getSize().width ) {
         d.width = getParent().getSize().width;
      }
      super.setSize(d);
   }

   /**
    * Helper function for decodeRule(), decodes the keyword at the current position.
    * Comparison operators (!, <, =, >, optionally followed by =) and single-byte
    * keywords are looked up directly; variables ($, %) and functions (@) carry
    * additional code bytes which are converted to integers and looked up in the
    * token list sorted by code.
    * @param buffer the encoded rule; its position is advanced past the keyword.
    * @param rule the decoded rule being built.
    * @return true if a known keyword, variable or function was decoded.
    */
   protected boolean notKeywords(ByteBuffer buffer, StringBuffer rule) {
       byte c = buffer.get();
       ArrayList tokenList = environment.getTokenList();
       
       switch (c) {
          case '$':
          case '%': {
                byte b1 = buffer.get();
                byte b2 = buffer.get();
                // Inverse of chrStr: the two bytes form a big-endian value from which the 256
                // added when encoding is taken away. For code 5, bytes 1 and 5 give 1*256 + 5 -
                // 256 = 5. The result is looked up as its decimal string.
                int code = (unsignedByteToInt(b1) * 256) + unsignedByteToInt(b2) - 256;
                String cs = String.valueOf(code);
                int idx = Collections.binarySearch(tokenList, cs, new sortByCode());
                if (idx >= 0) {
                    Object token = tokenList.get(idx);
                    rule.append(((RuleVariable) token).name + " ");
                } else {
                    return false;
                }
                break;
            }
          case '@': {
                byte b1 = buffer.get();
                // Functions are stored as code / 1000 in a single byte (see parseText), so only
                // codes that are whole thousands up to 255000 decode to the same token. Byte 7 is
                // looked up as "7000".
                String cs = String.valueOf(unsignedByteToInt(b1) * 1000);
                int idx = Collections.binarySearch(tokenList, cs, new sortByCode());
                if (idx >= 0) {
                    Object token = tokenList.get(idx);
                    rule.append(((RuleFunction) token).name + " ");
                } else {
                    return false;
                }
                break;
            }
          case '!':
          case '<':
          case '=':
          case '>' : {
                byte b1 = buffer.get();
                String cs;
                // A following '=' is read as part of the operator, as in "<=", "!=" or "=="; any
                // other byte is put back for the next step.
                if (b1 == '=') {
                    cs = ((char) c) + "=";
                } else {
                    buffer.position(buffer.position()-1);
                    cs = String.valueOf((char) c);
                }
                int idx = Collections.binarySearch(tokenList, cs, new sortByCode());
                if (idx >= 0) {
                    Object token = tokenList.get(idx);
                    rule.append(((RuleKeyword) token).name + " ");
                } else {
                    return false;
                }
                break;
            }
          default: {
                String cs = String.valueOf((char) c);
                int idx = Collections.binarySearch(tokenList, cs, new sortByCode());
                if (idx >= 0) {
                    Object token = tokenList.get(idx);
                    String s = ((RuleKeyword) token).mnemonic;
                    if ("E".equals(s) || "N".equals(s)) {
                        // Takes off the last four characters, one indent step written by
                        // addNewLine, so these keywords sit one level further out. This needs at
                        // least four characters already in the rule.
                        int l = rule.length();
                        rule.delete(l-4, l);
                    }
                    rule.append(((RuleKeyword) token).name);
                    // ':' and 'E' end the line at the current level. 'T' first raises the level,
                    // so the lines after it are indented by 4 more spaces. 'N' lowers it, but
                    // never below zero.
                    if (":".equals(s) || "E".equals(s)) {
                        addNewLine(rule);
                    }
                    if ("T".equals(s)) {
                        indentLevel++;
                        addNewLine(rule);
                    }
                    if ("N".equals(s) && indentLevel > 0) {
                        indentLevel--;
                    }
                    if (!":".equals(s) && !"T".equals(s) && !"E".equals(s)) {
                        rule.append(" ");
                    }
                } else {
                    return false;
                }
            }
        }
   
       return true;
   }

    /**
     * Called while decoding when certain keywords are 
     * encountered.  This function adds a line break and
     * indent to the resulting rule handled by the text area.
     * Indenting levels are handled by the instance variable
     * indentLevel.
     * @param rule the StringBuffer that contains the rule
     * in process.
     */
    protected void addNewLine(StringBuffer rule) {
        rule.append("\n");
        if (indentLevel > 0) {
            for (int i = 0; i < indentLevel * 4; i++) {
                rule.append(" ");
            }
        }
    }


    /**
     * Private call to set the variables indicating an
     * error encountered.  Errors set both the boolean and
     * the error type number.
     * @param e the error code
     */
    private void setError(int e) {
        syntaxError = true;
        errorType = e;
    }

    /**
     * Returns the error code for a rule that is not valid
     * and otherwise returns zero if the rule passed validation.
     * Called after the object has attempted to parse a rule
     * by calling parseText() and encountered errors; this
     * call retrieves the error type as per instance variable
     * errorType.
     * @return the error code
     */
    public int getError() {
        if(syntaxError) {
          return errorType;
        } else {
          // With no syntax error the stored code is also reset, so later calls return 0.
          errorType = 0;
          return 0;
        }
    }        

    /**
     * Returns true if there was an error in the rule
     */
    public boolean isSyntaxError() {
    	return syntaxError;
    }


    /**
     * Decodes an encoded rule so that it can be shown
     * in the text area.
     * @param b the rule to be turned into text
     * @return the decoded rule
     */
    public String decodeRule(byte[] b) {
  	if (b == null || b.length == 0) {
  		return "";
      }

      ArrayList tokenList = environment.getTokenList();
      ByteBuffer buffer = ByteBuffer.wrap(b);
      boolean error = false;
      // The environment's token list is shared and parseText re-sorts it by name, so it must be
      // re-sorted by code here before the binary searches in notKeywords.
      Collections.sort(tokenList, new sortByCode());
      StringBuffer rule = new StringBuffer();
      // A decode that stopped early or left a block open must not indent this rule.
      indentLevel = 0;
      buffer.position(0);
      while (buffer.hasRemaining() && !error) {
         // Each pass first tries a number, then a quoted string, then a keyword, variable or
         // function.
         if (notConstant(buffer, rule) && notString(buffer, rule)) {
            if (!notKeywords(buffer, rule)) {
               // Decoding stops at the first byte it cannot match, and the text decoded so far is
               // returned.
               error = true;
            }
         }
      }    
      return new String(rule);
    }

    /**
     * Encodes the text of the pane into a compiled rule.
     * Parsing is done by comparing each word to the list of
     * known tokens sorted by name.  Each word and its position
     * in the compiled rule are stored in an index list, which
     * is used on a syntax error to highlight the offending
     * part of the text.
     * @return the compiled rule
     */
    public byte[] parseText() {
        int currentPos = 0;
        boolean insideString = false; // test to see if the current string is surrounded by quotes ".."
        String t = "";		        // the current token
	    String t2 = "";
        int idx;
        boolean tokenPending = false;
        RuleSyntaxDocument doc = (RuleSyntaxDocument)this.getStyledDocument();
        
        // Cleared on every call, so getError reflects only the latest parse.
        syntaxError = false;
        if (doc.getLength() == 0) {
            return new byte[0];
        }
    
        ArrayList tokenIndexList = new ArrayList();
        ArrayList tokenList = environment.getTokenList();
        String line;
        
        try {
            line =  doc.getText(0, doc.getLength());
        } catch (BadLocationException ble) {
            DebugOutput.error("Error retrieving text");
            return new byte[0];
        }
        
        StringBuffer encodedRule = new StringBuffer();
        // Delimiters are returned as tokens, which keeps document offsets exact. '<' and '>' are
        // delimiters but '=' is not, so "<=", ">=" and "<>" arrive split and are rejoined below.
        StringTokenizer st = new StringTokenizer(line, " ();\n\",+-*/<>", true);

        // The binary search below needs name order. The same shared list is left in this order
        // afterwards, so decodeRule must re-sort it.
        Collections.sort(tokenList, new sortByName());
        
        while (st.hasMoreTokens() || tokenPending) {
        	// Adds the length of the previous token, including skipped spaces and newlines and any
        	// merged operator, so currentPos is always the document offset of the token taken
        	// next.
        	currentPos += t.length();
       	
        	if (tokenPending) {
        		t = t2;
        		tokenPending = false;
        	} else {
        		t = st.nextToken();
        	}
    	
        	if ("\"".equals(t)) {
        		insideString = !insideString;
        	}
        
        	// Spaces inside quotes are kept in the encoded rule, but newlines are dropped even
        	// there.
        	if ((" ".equals(t) && !insideString) || "\n".equals(t)) {
        		continue;
        	}
    		
        	if (!insideString && !isNumeric(t) && !"\"".equals(t)) {
        		// One token of lookahead. "<=", ">=" and "<>" are merged, while "><" and any other
        		// follower are kept in t2 and handled on the next pass. The loop condition
        		// includes tokenPending, so a held token at the end of the text is not lost.
        		if ((t.equals(">") || t.equals("<")) && st.hasMoreTokens()) {
        			t2 = st.nextToken();
        			if (t2.equals("=")) {
        				t += t2;
        				tokenPending = false;
        			} else {
        				if (t2.equals(">")) {
        					if (t.equals("<")) {
        						t += t2;
        						tokenPending = false;
        					} else {
        						tokenPending = true;
        					}
        				} else {
        					tokenPending = true;
        				}
        			}
        		}
        		
        		idx = Collections.binarySearch(tokenList, t, new sortByName());
	        	if (idx >= 0) {
	        		Object token = tokenList.get(idx);
	        		if (token instanceof RuleKeyword) {
	        			tokenIndexList.add(new TokenIndex(t, encodedRule.length(), currentPos));
	        			encodedRule.append(((RuleKeyword) token).mnemonic);
	        		} else if (token instanceof RuleFunction) {
	        			tokenIndexList.add(new TokenIndex(t, encodedRule.length(), currentPos));
	        			encodedRule.append('@');
	        			int val = ((RuleFunction) token).code / 1000;
	        			encodedRule.append((char) val);
	        		} else if (token instanceof RuleVariable) {
	        			tokenIndexList.add(new TokenIndex(t, encodedRule.length(), currentPos));
	        			encodedRule.append(((RuleVariable) token).type + 
	        					chrStr(((RuleVariable) token).code));
	        		}
	        	} else {
	                // not-found condition
			        this.setError(1);
		            // While the document's popup is showing, an unknown word is still recorded as
		            // an error, but it is not coloured and the caret is not moved. Otherwise the
		            // word is coloured and selected.
		            if (!doc.isPopupVisible()) {
		                doc.setCharacterAttributes(currentPos, t.length(),
		                    		doc.getStyle("Bold Italic Red"), true);
		                this.setCaretPosition(currentPos);
		                this.moveCaretPosition(currentPos + t.length());
		            }
	        	}
    		} else {
                // Strings and numbers are a simple append to the resulting
                // encoded byte array
                tokenIndexList.add(new TokenIndex(t, encodedRule.length(), currentPos));
	        	encodedRule.append(t);
        	}
    	} // end while
	
      byte[] rule = lc.string2byte(encodedRule.toString());
      // The grammar parser only runs when every word was found and something was encoded.
      if (!syntaxError && rule.length != 0)  {
          try {
              // The parser reads the bytes in the rule's one-byte charset, not the platform's.
              RuleParser.ruleParser.ReInit(new ByteArrayInputStream(rule), "ISO-8859-1");
              RuleParser.ruleParser.Rule();
          } catch (ParseException pe) {
              Token tk = pe.currentToken;
              Collections.sort(tokenIndexList, new sortByIndex());
              // Parser columns count from 1 and ruleIndex counts from 0, so column 6 is searched
              // as index 5.
              idx = Collections.binarySearch(tokenIndexList, new Integer(tk.next.beginColumn-1), new sortByIndex());
              if (idx < 0) {
        	      // With no exact match, the insertion point is used, so a column inside a token
        	      // maps to the next token: -4 becomes 3.
        	      idx = (idx * -1) - 1;
              }
              // Clamped to the last entry for errors at the end. The list is never empty here,
              // because every append to encodedRule is preceded by an add.
              TokenIndex ti = (TokenIndex) tokenIndexList.get(Math.min(idx, tokenIndexList.size() - 1));
              doc.setCharacterAttributes(ti.textIndex, ti.name.length(),
                      doc.getStyle("Bold Italic Red"), true);
              setError(1);
          } catch (TokenMgrError tme) {
              String msg = tme.getMessage();
              // Takes the number between "column" and the next ". " in the lexer message, so
              // "column 12. " gives 12. A different message format breaks this.
              int pos1 = msg.indexOf("column");
              int pos2 = msg.indexOf(". ", pos1 + 6);
              String colstr = msg.substring(pos1 + 6, pos2);
              
        	  int beginColumn = Integer.parseInt(colstr.trim());
              Collections.sort(tokenIndexList, new sortByIndex());
              idx = Collections.binarySearch(tokenIndexList, new Integer(beginColumn-1), new sortByIndex());
              if (idx < 0) {
                  idx = (idx * -1) - 1;
              }
              TokenIndex ti = (TokenIndex) tokenIndexList.get(Math.min(idx, tokenIndexList.size() - 1));
              doc.setCharacterAttributes(ti.textIndex, ti.name.length(),
                      doc.getStyle("Bold Italic Red"), true);
              setError(1);
          } catch (ClassCastException cce) {
              setError(2); 
          } catch (ReadOnlyException vroe) {
              setError(3);
          }
      }

      return rule;
    }
    
    /**
     * The empty string and strings like "1.2.3" count as numeric. '-' is a tokenizer delimiter, so
     * a minus sign never reaches here as part of a number.
     */
    public boolean isNumeric(String test) {
    	boolean isNumber;
    	char c;
    	
        for (int i = 0; i < test.length(); i++) {
            c = test.charAt(i);
            isNumber = Character.isDigit(c);
            if (!isNumber && c != '.') {
            	return false;
            }
        }
        return true;
    }

    protected String chrStr(int val) {
         // Adding 256 keeps the high byte non-zero for codes 0 to 65279. Code 5 becomes 261,
         // stored as bytes 1 and 5, and notKeywords reverses this. Codes of 65280 or more no
         // longer fit in the two bytes.
         val += 256;
         byte[] b = new byte[2];
         
         b[0] = (byte) (val / 256);
         b[1] = (byte) (val % 256);

         return lc.byte2string(b);
    }

    /**
     * Returns true if an unmodified Enter is pressed and Enter is one of the given keys.
     */
    public boolean isManagingFocus(KeyEvent e, int aKeyOne, int aKeyTwo) {
       return (e.getKeyCode()==KeyEvent.VK_ENTER && e.getModifiers()==0 &&
               (aKeyOne == KeyEvent.VK_ENTER || aKeyTwo == KeyEvent.VK_ENTER));
    }
    
    public void installKeyBindings(InputMap imap, ActionMap amap) {
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_1, KeyEvent.CTRL_MASK),
                "showFunctions");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_2, KeyEvent.CTRL_MASK),
                "showVariables");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_3, KeyEvent.CTRL_MASK),
        "showKeywords");
        AbstractAction showFunctions = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
                rsd.showFunctionPopup(getLocation());
            }
        };
        amap.put("showFunctions", showFunctions);
        AbstractAction showVariables = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
                rsd.showVariablePopup(getLocation());
            }
        };
        amap.put("showVariables", showVariables);
        AbstractAction showKeywords = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
                rsd.showKeywordPopup(getLocation());
            }
        };
        amap.put("showKeywords", showKeywords);
     }
    
     public void removeKeyBindings() {
         InputMap imap = this.getInputMap(JComponent.WHEN_FOCUSED);
         imap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_1, KeyEvent.CTRL_MASK));
         imap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_2, KeyEvent.CTRL_MASK));
         imap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_3, KeyEvent.CTRL_MASK));
         ActionMap amap = this.getActionMap();
         amap.remove("showFunctions");
         amap.remove("showVariables");
         amap.remove("showKeywords");
     }
    
     /**
      * Links a word's offset in the encoded rule (ruleIndex) to its offset in the document
      * (textIndex), so parser errors can be mapped back to text.
      */
     class TokenIndex {
        String name;
        int ruleIndex;
        int textIndex;
        
        public TokenIndex(String name, int ruleIndex, int textIndex) {
            this.name = name;
            this.ruleIndex = ruleIndex;
            this.textIndex = textIndex;
        }
     }

     class sortByIndex implements Comparator {
        public int compare(Object o1, Object o2) {
            Integer key1 = new Integer(((TokenIndex) o1).ruleIndex);
            Integer key2;
            
            // Collections.binarySearch passes its Integer key as the second argument, so only o2
            // may be a bare Integer.
            if (o2 instanceof TokenIndex) {
                key2 = new Integer(((TokenIndex) o2).ruleIndex);
            } else {
                key2 =(Integer) o2;
            }
            return key1.compareTo(key2);
        }
     }
     /**
      * On focus gain, applies left-to-right orientation to the grandparent,
      * or the parent if there is no grandparent, or the text pane itself
      * if it has no parent.
      */
     protected class RuleFocusListener implements FocusListener {
         public void focusGained(FocusEvent focusEvent) {
            Container c = RuleTextPane.this.getParent();
            if(c != null) {
               Container c2 = c.getParent();
               if(c2 != null) {
                  c2.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT); 
               } else {
                  c.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
               }
            } else {
                 RuleTextPane.this.applyComponentOrientation (ComponentOrientation.LEFT_TO_RIGHT);
            }
         }
 
        public void focusLost(FocusEvent focusEvent) {}
     }
     
    /**'false' indicates defaults state which leads rule text editor to pop open
     * on a click-or-anykey special event, while
     * 'true' indicates that it should display like an ordinary JTextField.
     */
    public void setEnabledForEditing(boolean enabledForEditing) {
		this.enabledForEditing = enabledForEditing;
		setEditable(enabledForEditing);
	}
    
	/**'false' indicates defaults state which leads rule text editor to pop open
	 * on a click-or-anykey special event, while
	 * 'true' indicates that it should display like an ordinary JTextField.
	 */
	public boolean isEnabledForEditing() {
		return enabledForEditing;
	}

	public void setPopupMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	public void setEditorDialog(RuleEditorDialog dialog) {
    	this.editorDialog = dialog;
	}

	public void setEditorDialogView(RuleEditorDialogView dialog) {
    	this.editorDialog = dialog;
	}

	public RuleTextPane clone() {
		// Only the environment and the text are carried over. The editing mode, editor dialog and
		// popup menu start unset on the copy.
		RuleTextPane clone = new RuleTextPane(this.environment);
		clone.setText(this.getText());
		return clone;
	}
}
