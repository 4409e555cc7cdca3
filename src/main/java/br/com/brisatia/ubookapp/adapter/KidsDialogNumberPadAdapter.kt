package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.KidsNumberPad

import com.cioccarellia.kite.Kite

class KidsDialogNumberPadAdapter(
	private val context: Context,
	private val kidsNumberPadList: ArrayList<KidsNumberPad>
) : RecyclerView.Adapter<KidsDialogNumberPadAdapter.ViewHolder>() {

	var listener: OnItemClickListener? = null

	interface OnItemClickListener {
		fun onItemClick(view: View, position: Int)
	}

	/**
	 * Cria um novo {@link ViewHolder} para armazenar a View.
	 *
	 * @param parent - O ViewGroup onde as views de item são do mesmo tipo
	 * @param viewType - O tipo de View
	 * @return the view holder
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val view: View =
			LayoutInflater.from(parent.context).inflate(R.layout.kids_number_pad, parent, false)
		return ViewHolder(view)
	}

	/**
	 * Cria um item de lista.
	 *
	 * @param holder - o view holder, que manterá os dados atualizados
	 * @param position - a posição, ou índice, do elemento
	 */
	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		// The button label is the text of the pad entry's typeOfButton.
		val numberPad = kidsNumberPadList[position]
		holder.numberPad?.text = numberPad.typeOfButton.toString()

		// The accessibility label uses the 1-based position, so position 0 is read as button "1"
		// whatever its text shows.
		val btnAccessibilityLabel = Kite.string[R.string.accessibility_kids_loadable_image_buttons_for_my_product_numberpad_button]
		val a11yButtonlabel = String.format(btnAccessibilityLabel, (position + 1).toString())
		holder.numberPad?.contentDescription = a11yButtonlabel
	}

	/**
	 * Retorna a quantidade de elementos da lista.
	 *
	 * @return a quantidade de elementos da lista.
	 */
	override fun getItemCount(): Int {
		return kidsNumberPadList.size
	}

	/**
	 * Identifica os elementos das listas e o comportamento dos cliques.
	 */
	inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
		View.OnClickListener {

		/* referência ao botão do layout kids_number_pad.xml */
		var numberPad: Button? = null

		/**
		 * Construtor da classe {@link KidsDialogNumberPadAdapter.ViewHolder}
		 *
		 * @param itemView Uma view referente a um item da lista
		 */
		init {
			// The listener is attached only if the layout has a numberPad button; without it taps
			// are ignored.
			numberPad = itemView.findViewById(R.id.numberPad)
			numberPad?.setOnClickListener(this)
		}

		/**
		 * Gerencia os cliques nos elementos da lista.
		 *
		 * @param v referência para o item que recebeu o clique
		 */
		override fun onClick(v: View) {
			// absoluteAdapterPosition is read at click time, so the position reflects the current
			// adapter contents; nothing happens when no listener is set.
			listener?.onItemClick(v, absoluteAdapterPosition)
		}
	}
}
