/*
 * Event-style callback: implementers receive an integer action id and a Bundle of parameters.
 */
package org.renrero.gastepote;

import android.os.Bundle;

//Interface que simula la implementación de eventos...
public interface ICallBackActions 
{
   void ExecuteAction(int iIDAction, Bundle _params);
}
