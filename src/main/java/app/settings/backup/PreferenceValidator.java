package app.settings.backup;

import java.util.List;

import util.PermissionUtils;
import validation.ListValidator;
import validation.ValueValidator;

/**
 * Checks one preference value or list picked by the type code given at construction; the same
 * instance also serves as an ignored permission result callback.
 */
public final class PreferenceValidator implements PermissionUtils.ResultCallback, ValueValidator, ListValidator {
   public final int type;

   public PreferenceValidator(int type) {
      this.type = type;
   }

   @Override
   public final void onPermissionsResult(Object requester, Object results) {
      // Nothing has to happen once the permission request is answered.
   }

   @Override
   public final boolean validate(Object value) {
      // Each case casts the value to a fixed class, so a value of another class throws
      // ClassCastException rather than returning false.
      switch(this.type) {
         case 2:
            return ((String)value).length() >= 1;
         case 3:
            return (Double)value > 0.0D;
         case 6:
            return ((String)value).length() >= 1;
         case 7:
            return (Long)value >= 0L;
         case 8:
            return (Long)value >= 0L;
         case 9:
            return (Long)value >= 0L;
         // Any type code not listed, including list codes, is treated as a non-empty string check.
         default:
            return ((String)value).length() >= 1;
         case 12:
            // Inclusive range check: 0.0 and 1.0 pass, 1.01 and -0.01 fail.
            double number = (Double)value;
            boolean inRange = false;
            if (number >= 0.0D) {
               inRange = false;
               if (number <= 1.0D) {
                  inRange = true;
               }
            }

            return inRange;
         case 15:
            number = (Double)value;
            inRange = false;
            if (number >= 0.0D) {
               inRange = false;
               if (number <= 1.0D) {
                  inRange = true;
               }
            }

            return inRange;
         case 17:
            return (Long)value >= 0L;
         case 20:
            return (Double)value > 0.0D;
         case 22:
            number = (Double)value;
            inRange = false;
            if (number >= 0.0D) {
               inRange = false;
               if (number <= 1.0D) {
                  inRange = true;
               }
            }

            return inRange;
         case 23:
            return ((String)value).length() >= 1;
         case 25:
            number = (Double)value;
            inRange = false;
            if (number >= 0.0D) {
               inRange = false;
               if (number <= 1.0D) {
                  inRange = true;
               }
            }

            return inRange;
         case 26:
            return (Double)value >= 0.0D;
      }
   }

   @Override
   public final boolean isValid(List list) {
      // Every type code, listed or not, accepts a list only when it holds at least one element.
      switch(this.type) {
         case 4:
            return list.size() >= 1;
         case 5:
            return list.size() >= 1;
         case 13:
            return list.size() >= 1;
         case 14:
            return list.size() >= 1;
         case 16:
            return list.size() >= 1;
         case 18:
            return list.size() >= 1;
         case 19:
            return list.size() >= 1;
         case 27:
            return list.size() >= 1;
         default:
            return list.size() >= 1;
      }
   }
}
