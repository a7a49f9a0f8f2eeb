/*
 * Maps strings to strings in a radix trie. Each node holds a label, and a key's value sits at the
 * node where the labels from the root spell out the whole key. A node's children are indexed by
 * the first character of their labels. For a-z, 0-9, '.', '-' and '_' that index is a fixed
 * 39-slot array; any other first character goes to a list kept sorted and searched by binary
 * search. put walks down comparing labels and splits a node when the key ends or differs partway
 * through its label, and get follows the same walk without changing anything.
 */
package org.apache.spark.util.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class StringRadixTrie {
  private static final String EmptyValue = "";
  
  /**
   * fastPosition is the array slot, or -1 when the list is used; position is the matching list
   * index, or the insertion point when nothing matched.
   */
  private class BinarySearchResult {
    public boolean found = false;
    public int fastPosition = 0;
    public int position = 0;
    public BinarySearchResult(boolean found, int fastPosition, int position){
      this.found = found;
      this.fastPosition = fastPosition;
      this.position = position;
    }
  }
  
  /**
   * isLeaf marks that a stored key ends at this node; a leaf may still have children.
   */
  private static class Node {
    public String key = EmptyValue;
    public String value = null;
    public boolean isLeaf = false;
    public Node[] fastChildren;
    public ArrayList<Node> children;
    
    // lowercase letters, digits and '.', '-', '_' get a direct slot
    static final int FastNodeWidth = 10 + 26 + 3;
    
    public Node (String key, boolean isLeaf) {
      resetNode(key, null, isLeaf);
    }
    
    public Node (String key, String value, boolean isLeaf) {
      resetNode(key, value, isLeaf, new ArrayList<Node>(), new Node[FastNodeWidth]);
    }
    
    public Node (String key, String value, boolean isLeaf, ArrayList<Node> children, Node[] fastChildren) {
      resetNode(key, value, isLeaf, children, fastChildren);
    }
    
    public void resetNode(String key, String value, boolean isLeaf) {
      resetNode(key, value, isLeaf, new ArrayList<Node>(), new Node[FastNodeWidth]);
    }
    
    public void resetNode(String key, String value, boolean isLeaf, ArrayList<Node> children, Node[] fastChildren) {
      this.key = key;
      this.value = value;
      this.isLeaf = isLeaf;
      this.children = children;
      this.fastChildren = fastChildren;
    }
    
    /**
     * Examples: 'c' gives 2, '7' gives 33, '.' 36, '-' 37 and '_' 38; uppercase and every other
     * character give -1, which sends them to the list.
     */
    static int char2Index(char c) {
      if (c >= 'a' && c <='z') {
        return (c - 'a');
      } else if (c >= '0' && c <='9') {
        return ('z' - 'a' + 1) + (c - '0'); 
      } else {
        switch (c) {
        case '.':
          return 'z' - 'a' + 1 + '9' - '0' + 1 + 0;
        case '-':
          return 'z' - 'a' + 1 + '9' - '0' + 1 + 1;
        case '_':
          return 'z' - 'a' + 1 + '9' - '0' + 1 + 2;
        default:
          return -1;
        }
      }
    }
    
    static boolean useFastChild(int i) {
      if (i >= 0 && i < FastNodeWidth)
        return true;
      else
        return false;
    }
    
    /**
     * List children are appended at the end, so callers must add them in ascending first-character
     * order to keep the binary search valid.
     */
    void addChild(Node n) {
      assert(n.key.length() > 0);
      int cIdx = char2Index(n.key.charAt(0));
      if (useFastChild(cIdx)) {
        fastChildren[cIdx] = n;
      } else {
        children.add(n);
      }
    }
    
    /**
     * Inserting at the lookup's insertion point keeps the list sorted.
     */
    void addChild(Node n, BinarySearchResult r) {
      assert(n.key.length() > 0);
      assert(r.found == false);
      if (r.fastPosition >= 0) {
        fastChildren[r.fastPosition] = n;
      } else {
        children.add(r.position, n);
      }
    }
    
    Node getChild(BinarySearchResult r) {
      if(r.fastPosition >= 0) {
        return fastChildren[r.fastPosition];
      } else {
        return children.get(r.position);
      }
    }
  }

  private Node root = new Node(EmptyValue, EmptyValue, false);

  public final void put(String key, String value) {
    put(root, key, value, 0);
  }

  private void put(Node node, String key, String value, int start) {
    int p = -1;
    int nodeKeyLength = node.key.length();
    int newKeyLength = key.length();
    int nodeKeyIndex = 0;
    int newKeyIndex = start;
    while (nodeKeyIndex < nodeKeyLength
      && newKeyIndex < newKeyLength &&
      (p = charCompare(node.key.charAt(nodeKeyIndex),
        key.charAt(newKeyIndex))) == 0) {
      nodeKeyIndex++;
      newKeyIndex++;
    }
    
    // When the key is used up partway through the label, the node splits. For example, label "abc"
    // with a key ending after "ab" becomes "ab" holding the new value, and a child "c" takes over
    // the old value, leaf flag and children.
    if (newKeyIndex == newKeyLength) {
      if (nodeKeyIndex == nodeKeyLength) {
        node.isLeaf = true;
        node.value = value;
      } else {
        Node newNode = new Node(
          subarray(node.key, nodeKeyIndex, nodeKeyLength),
          node.value,
          node.isLeaf,
          node.children,
          node.fastChildren);
        
        node.resetNode(subarray(node.key, 0, nodeKeyIndex),
                      value,
                      true);
        node.addChild(newNode);
      }
    } else if (nodeKeyIndex < nodeKeyLength) {
      Node newNode1 = new Node(subarray(node.key, nodeKeyIndex, nodeKeyLength),
                              node.value, node.isLeaf,
                              node.children, node.fastChildren);
      Node newNode2 = new Node(subarray(key, newKeyIndex, newKeyLength), value,
                              true);
      node.resetNode(subarray(node.key, 0, nodeKeyIndex), EmptyValue,
                    false);
      
      if (p < 0) {
        node.addChild(newNode1);
        node.addChild(newNode2);
      } else {
        node.addChild(newNode2);
        node.addChild(newNode1);
      }
    } else {
      // The whole label matched, so the next key character picks a child. The root's label is
      // empty, so every non-empty key starts here, and an empty key stores or reads its value on
      // the root itself.
      char lookfor = key.charAt(newKeyIndex);
      BinarySearchResult bsResult = getChildernPostion(lookfor, node);
      if (bsResult.found) {
        put(node.getChild(bsResult), key, value, newKeyIndex);
      } else {
        Node newNode = new Node(subarray(key, newKeyIndex, newKeyLength), value,
                                true);
        
        node.addChild(newNode, bsResult);
      }
    }
  }

  public final String get(String key) {
    return get(root, key, 0);
  }

  private String get(Node node, String key, int start) {
    int p = -1;
    int nodeKeyLength = node.key.length();
    int newKeyLength = key.length();
    int nodeKeyIndex = 0;
    int newKeyIndex = start;
    while (nodeKeyIndex < nodeKeyLength && newKeyIndex < newKeyLength
      && (p = charCompare(node.key.charAt(nodeKeyIndex),
        key.charAt(newKeyIndex))) == 0) {
      nodeKeyIndex++;
      newKeyIndex++;
    }

    // The key ends here and has a value only if it ends exactly at the end of this label. An inner
    // node created by a split holds no key, so it returns null.
    if (newKeyIndex == newKeyLength) {
      if (nodeKeyIndex == nodeKeyLength)
        return node.isLeaf ? node.value : null;
      else
        return null;
    } else if (nodeKeyIndex < nodeKeyLength) {
      return null;
    } else {
      char lookfor = key.charAt(newKeyIndex);
      BinarySearchResult bsResult = getChildernPostion(lookfor, node);
      if (bsResult.found) {
        return get(node.getChild(bsResult), key, newKeyIndex);
      } else {
        return null;
      }
    }

  }

  /**
   * An occupied fast slot counts as found. Otherwise a binary search runs on the list, and the
   * last comparison gives the insertion point. Example: list first chars 'A','M' and key 'F'
   * compare above 'A' (low 1) and below 'M' (high 0), so the insert goes at 1. An empty list skips
   * the loop and gives 0.
   */
  private BinarySearchResult getChildernPostion(char key, Node n) {
    int cIdx = Node.char2Index(key);
    if(Node.useFastChild(cIdx)) {
      return new BinarySearchResult(n.fastChildren[cIdx] != null, cIdx, -1); 
    }
    int low = 0;
    int high = n.children.size() - 1;
    int mid = 0;
    boolean found = false;
    int compare = -1;

    while (!found && low <= high) {
      mid = (low + high) >>> 1;
      compare = charCompare(key, n.children.get(mid).key.charAt(0));
      if (compare < 0) {
        high = mid - 1;
      } else if (compare > 0) {
        low = mid + 1;
      } else {
        found = true;
      }
    }
    int p = compare < 0 ? mid : mid + 1;    
    return found ? new BinarySearchResult(true, -1, mid) : new BinarySearchResult(false, -1, p);
  }

  /**
   * Compares UTF-16 code units by their numeric value.
   */
  private int charCompare(char b1, char b2) {
    if (b1 == b2)
      return 0;
    return (b1 > b2 ? 1 : -1);
  }

  public String subarray(String str, int start, int end) {
    return str.substring(start, end);
  }

  /**
   * Stores 20000 random lowercase UUIDs with their index as value, then on each of 1000 rounds
   * checks every lookup. The printed time covers only sorting a copy of the key list, because curr
   * is reset after the lookups. UUID characters are hex digits and '-', so only fast slots are
   * used.
   */
  public static void main(String[] args) {
    StringRadixTrie trie = new StringRadixTrie();
    ArrayList<String> res = new ArrayList<>();
    
    for (int i =0; i < 20000; i++) {
      String k = UUID.randomUUID().toString().toLowerCase();
      String v = String.valueOf(i);
      
      trie.put(k, v);
      res.add(k);
    }
    

    for (int xxx = 0; xxx < 1000; xxx++) {
      long curr = System.currentTimeMillis();
      for (int i =0; i < 20000; i++) {
        String k = res.get(i);
        String v = trie.get(k);
      
        if (!v.equalsIgnoreCase(String.valueOf(i))) {
          System.err.println("Failed" + " " + k + " " + v + " " + i);
          break;
        }
      }
      curr = System.currentTimeMillis();
      Collections.sort(new ArrayList<>(res));
      
      System.out.println("Cost time : " + (System.currentTimeMillis() - curr));
    }

  }
}
