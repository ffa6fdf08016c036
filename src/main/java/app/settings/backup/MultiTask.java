package app.settings.backup;

import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import com.yandex.mobile.ads.common.BidderTokenLoadListener;
import com.yandex.mobile.ads.impl.cn;
import com.yandex.mobile.ads.impl.sf1;
import com.yandex.mobile.ads.impl.wk1;
import com.yandex.mobile.ads.impl.yv;

import java.util.ArrayList;

/**
 * Kind 0 walks a node tree; kinds 1 and 2 forward the three arguments to fixed static calls.
 */
public final class MultiTask implements Runnable {

   public final int kind;
   public final Object arg0;
   public final Object arg1;
   public final Object arg2;

   public MultiTask(Object arg0, Object arg1, Object arg2, int kind) {
      this.kind = kind;
      this.arg0 = arg0;
      this.arg1 = arg1;
      this.arg2 = arg2;
   }

   public final void run() {
      int kind = this.kind;
      Object arg0 = this.arg0;
      Object arg1 = this.arg1;
      Object arg2 = this.arg2;
      switch (kind) {
         case 0:
            NodeFinder finder = (NodeFinder)arg0;
            AccessibilityNodeInfo root = (AccessibilityNodeInfo)arg1;
            NodeFinder.Matcher matcher = (NodeFinder.Matcher)arg2;
            if (null != root) {
               int index = root.getChildCount() - 1;

               // depth-first walk over the node tree, stopping at the first match
               ArrayList<AccessibilityNodeInfo> stack;
               // Children are pushed in reverse order so they are popped in order.
               for(stack = finder.pendingNodes; index >= 0; --index) {
                  stack.add(root.getChild(index));
               }

               while(!stack.isEmpty()) {
                  AccessibilityNodeInfo node = stack.remove(stack.size() - 1);
                  if (null != node) {
                     if (matcher.matches(node)) {
                        // On a match the nodes still pending are released; the matched node itself
                        // is not recycled here.
                        NodeFinder.releaseNodes(stack);
                        return;
                     }

                     for(index = node.getChildCount() - 1; index >= 0; --index) {
                        stack.add(node.getChild(index));
                     }

                     // Non-matching nodes are recycled only after their children have been pushed.
                     node.recycle();
                  }
               }
            }
            break;
         case 1:
            sf1.a_2.c((sf1.a_2)arg0, (yv)arg1, (cn)arg2);
            break;
         default:
            wk1.a((wk1)arg0, (Context)arg1, (BidderTokenLoadListener)arg2);
            break;
      }

   }
}
