/*
 * Lists the advertised offers of one publicity type, with an icon per row, and opens a pager on
 * the chosen offer. onCreate reads the title and TIPO_PUBLI extras, fills the icon table, sets up
 * the action bar and calls DisplayData. DisplayData pulls the HTML strings for that type, extracts
 * each ProductType value into the shared m_localsList and binds IconListViewAdapter to it. Each
 * list entry carries a two-digit icon number followed by the text to show. The class also holds
 * two formatting helpers, one for day lists and one for prices.
 */
package org.renrero.gastepote;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListViewItemsOfertas extends ListActivity 
{
   private LayoutInflater              inflater;
   private IconListViewAdapter         m_adapter = null;
   /**
    * Drawable ids indexed by the two-digit icon number. DeclareData fills it, and it must run
    * before any row is drawn.
    */
   private int                         images[];
   /**
    * Highest icon number that has a drawable; larger numbers fall back to icon 0.
    */
   private int                         max_icon_id;
   ActionBar                           actionBar = null;
   
   Bundle					 	         		m_extrasBundle = null;
   private boolean                  			m_waitingForData = false;
   private boolean                  			m_waitingForPhoto = false;
   public  ListView 				  	      listTabernasList = null;
   private int                                m_typePubli = 0;
   /**
    * Static and public, so one list is shared by every instance and outlives each of them;
    * DisplayData clears it before refilling.
    */
   public static ArrayList<String>		      m_localsList = new ArrayList<String>();
   
   //--------------------------------------------------------------------------------------------------
   @Override
   public void onCreate(Bundle savedInstanceState) 
   {   
      super.onCreate(savedInstanceState);
      //---------------------------------------------------------------
      //Eliminamos la barra de título, ya que tenemos una actionbar...
      //--------------------------------------------------------------- 
      
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      
      setContentView(R.layout.resultsoferta);
      String titleActionBar = "";
      m_extrasBundle = getIntent().getExtras();
      if(m_extrasBundle!=null)
      {
         titleActionBar = m_extrasBundle.getString("TITLE_ACTIONBAR"); 
         m_typePubli = m_extrasBundle.getInt("TIPO_PUBLI");
      } 
      
      // Runs before DisplayData because the adapter's getView indexes images.
      DeclareData();
      actionBar = (ActionBar) findViewById(R.id.actionbar);
      // The home action returns to ReviewCriteria through createIntent.
      actionBar.setHomeAction(new ActionBar.IntentAction(this, createIntent(this), R.drawable.home));
      // getString gives null when extras exist but lack TITLE_ACTIONBAR, so the title is only set
      // when a value arrived.
      if(titleActionBar!=null)
         actionBar.setTitle(titleActionBar);
      
      DisplayData(m_extrasBundle);
   }
   //--------------------------------------------------------------------------------------------------
   private void DisplayData(Bundle _bundle)
   {
      // No adapter is set when the data for this type is null or holds zero strings, so the list
      // stays blank.
      if(GetData()!=null)
      {
         int numberItems = GetData().GetNumberStrings();
         if(numberItems > 0)
         {
            String strHtml;
            String parsed;
            if(m_localsList.size()>0)
               m_localsList.clear();
            for(int i=0;i<numberItems;i++)
            {
               strHtml = GetData().GetStringElement(i);
               parsed = ParseElement(strHtml);
               // An element without a ProductType value becomes "00Varios n", with n counting from
               // 1. For example, the third element gives "00Varios 3", which keeps the two-digit
               // prefix getView expects and shows icon 0.
               if( (parsed!=null) && (parsed.length()>0) )
                  m_localsList.add(parsed);
               else
                  m_localsList.add("00" + "Varios " + String.valueOf(i+1)); //Por si acaso metemos algo valido...
            }
            m_adapter = new IconListViewAdapter(this,R.layout.resultsitemoferta,m_localsList);
            setListAdapter(m_adapter);
         }
      }
   }
   //--------------------------------------------------------------------------------------------------
   private String ParseElement(String htmlContent)
   {
      // Returns the text between the quotes of the hidden ProductType input, or an empty string if
      // the tag or its closing quote is missing. For value="07Tapas" it returns "07Tapas", later
      // shown as "Tapas" with icon 7.
      String strRetVal = "";
      String StrParse = "<input type=\"hidden\" name=\"ProductType\" value=\"";
      int index = htmlContent.indexOf(StrParse);
      String resto;
      if (index!=-1)
      {
         resto = htmlContent.substring(index + StrParse.length());
         index = resto.indexOf("\"");
         if(index!=-1)
            strRetVal = resto.substring(0,index);
      }
      return strRetVal;
   }
   //--------------------------------------------------------------------------------------------------
   private PublicitaryData GetData()
   {
      // Fetched afresh from PubliGeneral on every call rather than kept in a field.
      return PubliGeneral.GetPublicitaryData(m_typePubli);
   }
   //--------------------------------------------------------------------------------------------------
   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) 
   {
      Bundle extras = new Bundle();
      // The title passed on is the stored entry with its two-digit icon prefix included. The pager
      // also gets the publicity type, the tapped index and the total count.
      extras.putString("TITLE_ACTIONBAR", m_localsList.get(position));
      extras.putInt("TIPO_PUBLI", m_typePubli);
      extras.putInt("PUBLI_CURRENT_POSITION", position);
      extras.putInt("NUMS_ITEMS_PUBLI", GetData().GetNumberStrings());
      final Intent intent = new Intent(this, pagerPubliLocal.class);
      intent.putExtras(extras);
      startActivity(intent);
   }
   //--------------------------------------------------------------------------------------------------
   @Override
   public void onDestroy() 
   {   
      super.onDestroy();
      
   }
   //--------------------------------------------------------------------------------------------------
   public static Intent createIntent(Context context) 
   {
      Intent i = new Intent(context, ReviewCriteria.class);
      // FLAG_ACTIVITY_CLEAR_TOP brings back a running ReviewCriteria and finishes the activities
      // above it, instead of stacking a new copy.
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      return i;
   }
   @Override
   public boolean onCreateOptionsMenu(Menu settings) 
   {
     super.onCreateOptionsMenu(settings);
     MenuInflater inflater = getMenuInflater();
     inflater.inflate(R.menu.settings, settings);
     return true;
   }
   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {   
      // Disables the second to fourth entries of the settings menu by position, so that menu must
      // have at least four items; only help and about are handled below.
      menu.getItem(1).setEnabled(false);
      menu.getItem(2).setEnabled(false);
      menu.getItem(3).setEnabled(false);
      return true;
   }
   @Override
   public boolean onOptionsItemSelected(MenuItem item) 
   {
     switch (item.getItemId()) 
     {
     case R.id.settingsHelp:
         Intent intent = new Intent(this, wndHelp.class);
         Bundle bundle = new Bundle();
         // The HELP_INTENT value identifies this screen to wndHelp.
         bundle.putString("HELP_INTENT", "LISTRESULTS_VIEW");
         intent.putExtras(bundle);
         startActivity(intent);
       break;
     case R.id.settingsAbout:
       Intent i = new Intent(this, wndAbout.class);
       startActivity(i);
       break;
     }
     // Returns true for every item, including ones not handled above.
     return true;
   }
   //--------------------------------------------------------------------------------------------------
   public class IconListViewAdapter extends ArrayAdapter<String> {

      private ArrayList<String> items;

      public IconListViewAdapter(Context context, int textViewResourceId, ArrayList<String> items) 
      {
         super(context, textViewResourceId, items);
         // Keeps the very list object passed in, which here is always m_localsList, so items and
         // m_localsList hold the same entries.
         this.items = items;
      }
      
      @Override
      public View getView(int position, View convertView, ViewGroup parent) 
      {
         View viewList = convertView;
         // Reuses a recycled row when the ListView supplies one and inflates a new row only
         // otherwise.
         if (viewList == null) 
         {
            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewList = vi.inflate(R.layout.resultsitemoferta, null);
         }
         String option = items.get(position);
         if (option != null) 
         {
            int idResource;
            String textItem = m_localsList.get(position);
            // The first two characters select the icon, and a non-numeric or out-of-range prefix
            // shows icon 0. For example, "07Tapas" gives icon 7, while "60Bar" gives icon 0
            // because 60 exceeds max_icon_id.
            String idIcono = textItem.substring(0,2);
            try
            {
               if(!Utils.isInteger(idIcono))
                  idResource = 0;
               else
               {
                  idResource = Integer.parseInt(idIcono);
                  if(idResource>max_icon_id)
                     idResource = 0;
               }
            }
            catch(NumberFormatException nfe)
            {
               idResource = 0;
            }
            // The visible text drops the two-digit prefix.
            String contenido = textItem.substring(2);
            TextView textName = (TextView) viewList.findViewById(R.id.item_oferta);

            textName.setText(contenido);
            ImageView iconOferta = (ImageView) viewList.findViewById(R.id.icon_oferta);
            iconOferta.setImageResource(images[idResource]);
            //Color de fondo alterno para filas pares e impares
            if((position%2)==0)
            {
               viewList.setBackgroundColor(0x70B5DF8E);
            }
            else 
            {
               viewList.setBackgroundColor(0x7081D672);
            }
         }
         return viewList;
      }
      public String GetItemFromPosition(int _position)
      {
         return items.get(_position);
      }
   }  
   //--------------------------------------------------------------------------------------------------
   private void DeclareData()
   {
      // Only indices 0 to 52 are filled; max_icon_id keeps lookups within them.
      images = new int[55];
      images[0] = R.drawable.item00;
      images[1] = R.drawable.item01;
      images[2] = R.drawable.item02;
      images[3] = R.drawable.item03;
      images[4] = R.drawable.item04;
      images[5] = R.drawable.item05;
      images[6] = R.drawable.item06;
      images[7] = R.drawable.item07;
      images[8] = R.drawable.item08;
      images[9] = R.drawable.item09;
      images[10] = R.drawable.item10;
      images[11] = R.drawable.item11;
      images[12] = R.drawable.item12;
      images[13] = R.drawable.item13;
      images[14] = R.drawable.item14;
      images[15] = R.drawable.item15;
      images[16] = R.drawable.item16;
      images[17] = R.drawable.item17;
      images[18] = R.drawable.item18;
      images[19] = R.drawable.item19;
      images[20] = R.drawable.item20;
      images[21] = R.drawable.item21;
      images[22] = R.drawable.item22;
      images[23] = R.drawable.item23;
      images[24] = R.drawable.item24;
      images[25] = R.drawable.item25;
      images[26] = R.drawable.item26;
      images[27] = R.drawable.item27;
      images[28] = R.drawable.item28;
      images[29] = R.drawable.item29;
      images[30] = R.drawable.item30;
      images[31] = R.drawable.item31;
      images[32] = R.drawable.item32;
      images[33] = R.drawable.item33;
      images[34] = R.drawable.item34;
      images[35] = R.drawable.item35;
      images[36] = R.drawable.item36;
      images[37] = R.drawable.item37;
      images[38] = R.drawable.item38;
      images[39] = R.drawable.item39;
      images[40] = R.drawable.item40;
      images[41] = R.drawable.item41;
      images[42] = R.drawable.item42;
      images[43] = R.drawable.item43;
      images[44] = R.drawable.item44;
      images[45] = R.drawable.item45;
      images[46] = R.drawable.item46;
      images[47] = R.drawable.item47;
      images[48] = R.drawable.item48;
      images[49] = R.drawable.item49;
      images[50] = R.drawable.item50;
      images[51] = R.drawable.item51;
      images[52] = R.drawable.item52;
      max_icon_id = 52; //Tenemos los de 0 a 52...
   }
	//******************************************************************************
	// MANEJO CORRECTO DEL FORMATO PARA LAS TABERNAS
	//******************************************************************************
	public String DiasToText(String _dias)
	{
	   // Turns a string of day digits, 1 for Monday to 7 for Sunday, into comma-separated Spanish
	   // day names; for example, "135" gives "Lunes,Miércoles,Viernes". Null or blank input gives
	   // an empty string, and the digits 0, 8 and 9 are skipped.
	   String strReturn = "";
	   int counterDias = 0;
	   if(_dias==null)
	      return strReturn;
	   else
	   {
	      _dias = _dias.trim();
	   }
	   if(_dias.length() > 0)
	   {
	      int Dia;
	      String strDia;
	      for(int i=0;i<_dias.length();i++)
	      {   
            // Any non-digit character makes parseInt throw NumberFormatException, which this
            // method does not catch.
            Dia = Integer.parseInt(_dias.substring(i,i+1));
            strDia = "";
            if( (Dia <1) || (Dia > 7) ) //Una vez más, no nos interesan los datos fuera del margen...
               continue;
            counterDias++;
            switch(Dia)
            {
               case 1: //Lunes
                 strDia = "Lunes";
               break;
               case 2: //Martes
                  strDia = "Martes";
                break;
               case 3: //Miércoles
                  strDia = "Miércoles";
                break;
               case 4: //Jueves
                  strDia = "Jueves";
                break;
               case 5: //Viernes
                  strDia = "Viernes";
                break;
               case 6: //Sabado
                  strDia = "Sábado";
                break;
               case 7: //Domingo
                  strDia = "Domingo";
                break;
               default:
                  counterDias--;
                break;
            }
            // counterDias counts accepted days, so a comma goes before every day except the first.
            // With "13", the second pass appends ",Miércoles".
            if(counterDias>1) 
               strReturn = strReturn + ",";
            strReturn = strReturn + strDia;
	         
	      }
	   }
	   return strReturn;
	}
	public String FormatPricePintxoPote(String _precio)
	{
	   // Treats the input as a price in cents, with the last two digits as decimals. "150" gives
	   // "1.50 euros", "200" gives "2 euros", and only "100" gets the singular "1 euro". Input
	   // shorter than two characters makes substring throw StringIndexOutOfBoundsException, and a
	   // null input throws NullPointerException.
	   String formatedPrice;
	   String strParteEntera = _precio.substring(0,_precio.length()-2);
	   String strParteDecimal = _precio.substring(_precio.length()-2);
	   formatedPrice = strParteEntera;
	   if( !(strParteDecimal.equals("00")) )
	      formatedPrice = formatedPrice + "." + strParteDecimal;
	   if( (strParteEntera.equals("1")) && (strParteDecimal.equals("00")) )
	      formatedPrice = formatedPrice + " euro"; 
	   else
	      formatedPrice = formatedPrice + " euros";
	   return formatedPrice;
	}
}
