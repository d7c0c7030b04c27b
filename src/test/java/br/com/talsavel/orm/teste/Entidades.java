/*
 * Test entities mapped with javax.persistence annotations, plus the library's Lazy and Cacheable.
 * Endereco is a plain table with a caller-set key. Cliente covers every column type, a generated
 * key and an eager association. Pedido has a key on a field, one eager and one lazy association.
 * Telefone, Item and Entrega use @IdClass keys made of plain columns, one join column and several
 * join columns. SemEntidade and SemChave are the classes the mapping must reject. Every column
 * name must exist in FabricaTeste's TABELAS.
 */
package br.com.talsavel.orm.teste;

import br.com.talsavel.orm.Cacheable;
import br.com.talsavel.orm.Lazy;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Entidades de teste, anotadas como uma aplicação as anota.
 */
public class Entidades {

	/**
	 * TiposTest expects the enum to be stored by its name, for example 'JURIDICA', in CLI_TIPO
	 * VARCHAR(20).
	 */
	public enum Tipo { FISICA, JURIDICA }

	@Entity
	@Table(name = "ENDERECO")
	public static class Endereco implements Serializable {
		private Long endId;
		private String rua;
		private String cep;

		@Id
		@Column(name = "END_ID")
		public Long getEndId() { return endId; }
		public void setEndId(Long endId) { this.endId = endId; }

		@Column(name = "END_RUA")
		public String getRua() { return rua; }
		public void setRua(String rua) { this.rua = rua; }

		@Column(name = "CEP_CODIGO")
		public String getCep() { return cep; }
		public void setCep(String cep) { this.cep = cep; }
	}

	@Entity
	@Table(name = "CLIENTE")
	public static class Cliente implements Cacheable {
		private Long cliId;
		private String nome;
		/**
		 * This column is stored in CHAR(1), and TiposTest expects the value true to appear as '1'.
		 */
		private Boolean ativo;
		private BigDecimal saldo;
		private Date nascimento;
		private Integer quantidade;
		private Tipo tipo;
		/**
		 * This column is stored in a BLOB, and TiposTest expects the bytes back unchanged.
		 */
		private byte[] foto;
		private Endereco endereco;

		@Override
		public Serializable getPrimaryKey() { return cliId; }

		/**
		 * The value is generated by AUTO_INCREMENT, and MySQLBaseDAO is expected to write it back
		 * after inserir.
		 */
		@Id
		@GeneratedValue
		@Column(name = "CLI_ID")
		public Long getCliId() { return cliId; }
		public void setCliId(Long cliId) { this.cliId = cliId; }

		@Column(name = "CLI_NOME")
		public String getNome() { return nome; }
		public void setNome(String nome) { this.nome = nome; }

		@Column(name = "CLI_ATIVO")
		public Boolean getAtivo() { return ativo; }
		public void setAtivo(Boolean ativo) { this.ativo = ativo; }

		@Column(name = "CLI_SALDO")
		public BigDecimal getSaldo() { return saldo; }
		public void setSaldo(BigDecimal saldo) { this.saldo = saldo; }

		@Column(name = "CLI_NASC")
		public Date getNascimento() { return nascimento; }
		public void setNascimento(Date nascimento) { this.nascimento = nascimento; }

		@Column(name = "CLI_QTD")
		public Integer getQuantidade() { return quantidade; }
		public void setQuantidade(Integer quantidade) { this.quantidade = quantidade; }

		@Column(name = "CLI_TIPO")
		public Tipo getTipo() { return tipo; }
		public void setTipo(Tipo tipo) { this.tipo = tipo; }

		@Column(name = "CLI_FOTO")
		public byte[] getFoto() { return foto; }
		public void setFoto(byte[] foto) { this.foto = foto; }

		@ManyToOne
		@JoinColumn(name = "END_ID")
		public Endereco getEndereco() { return endereco; }
		public void setEndereco(Endereco endereco) { this.endereco = endereco; }
	}

	/** Chave num campo (marcada @Lazy); um cliente ansioso (com seu endereço) e um vendedor tardio. */
	@Entity
	@Table(name = "PEDIDO")
	public static class Pedido {
		@Id
		@Lazy
		@Column(name = "PED_ID")
		private Long pedId;
		private String descricao;
		private Cliente cliente;
		private Cliente vendedor;

		public Long getPedId() { return pedId; }
		public void setPedId(Long pedId) { this.pedId = pedId; }

		@Column(name = "PED_DESC")
		public String getDescricao() { return descricao; }
		public void setDescricao(String descricao) { this.descricao = descricao; }

		/**
		 * This association is eager: PED_CLI holds the CLI_ID of the customer, whose own address
		 * also comes back.
		 */
		@ManyToOne
		@JoinColumn(name = "PED_CLI", referencedColumnName = "CLI_ID")
		public Cliente getCliente() { return cliente; }
		public void setCliente(Cliente cliente) { this.cliente = cliente; }

		/**
		 * This association is lazy: only PED_VEND's value is read, into a Cliente holding just its
		 * CLI_ID.
		 */
		@ManyToOne(fetch = FetchType.LAZY)
		@JoinColumn(name = "PED_VEND", referencedColumnName = "CLI_ID")
		public Cliente getVendedor() { return vendedor; }
		public void setVendedor(Cliente vendedor) { this.vendedor = vendedor; }
	}

	public interface TelefonePK {
		@Column(name = "TEL_DDD")
		Integer getDdd();

		@Column(name = "TEL_NUM")
		String getNumero();
	}

	@Entity
	@Table(name = "TELEFONE")
	@IdClass(TelefonePK.class)
	public static class Telefone implements TelefonePK {
		private Integer ddd;
		private String numero;
		private String descricao;

		@Id
		public Integer getDdd() { return ddd; }
		public void setDdd(Integer ddd) { this.ddd = ddd; }

		@Id
		public String getNumero() { return numero; }
		public void setNumero(String numero) { this.numero = numero; }

		@Column(name = "TEL_DESC")
		public String getDescricao() { return descricao; }
		public void setDescricao(String descricao) { this.descricao = descricao; }
	}

	/**
	 * The Pedido part of Item's key is stored as ITE_PED, taken from the order's PED_ID.
	 */
	public interface ItemPK {
		@JoinColumn(name = "ITE_PED", referencedColumnName = "PED_ID")
		Pedido getPedido();

		@Column(name = "ITE_SEQ")
		Integer getSeq();
	}

	@Entity
	@Table(name = "ITEM")
	@IdClass(ItemPK.class)
	public static class Item implements ItemPK {
		private Pedido pedido;
		private Integer seq;
		private Integer quantidade;

		@Id
		public Pedido getPedido() { return pedido; }
		public void setPedido(Pedido pedido) { this.pedido = pedido; }

		@Id
		public Integer getSeq() { return seq; }
		public void setSeq(Integer seq) { this.seq = seq; }

		@Column(name = "ITE_QTD")
		public Integer getQuantidade() { return quantidade; }
		public void setQuantidade(Integer quantidade) { this.quantidade = quantidade; }
	}

	/**
	 * The two key columns of Item, ITE_PED and ITE_SEQ, are stored as ENT_PED and ENT_SEQ.
	 */
	public interface EntregaPK {
		@JoinColumns({ @JoinColumn(name = "ENT_PED", referencedColumnName = "ITE_PED"),
				@JoinColumn(name = "ENT_SEQ", referencedColumnName = "ITE_SEQ") })
		Item getItem();

		@Column(name = "ENT_NUM")
		Integer getNum();
	}

	@Entity
	@Table(name = "ENTREGA")
	@IdClass(EntregaPK.class)
	public static class Entrega implements EntregaPK {
		private Item item;
		private Integer num;
		private String obs;

		@Id
		public Item getItem() { return item; }
		public void setItem(Item item) { this.item = item; }

		@Id
		public Integer getNum() { return num; }
		public void setNum(Integer num) { this.num = num; }

		@Column(name = "ENT_OBS")
		public String getObs() { return obs; }
		public void setObs(String obs) { this.obs = obs; }
	}

	/** Sem @Entity. */
	@Table(name = "SEM_ENTIDADE")
	public static class SemEntidade {
	}

	/** Sem chave. */
	@Entity
	@Table(name = "SEM_CHAVE")
	public static class SemChave {
		@Column(name = "SEM_NOME")
		public String getNome() { return null; }
		public void setNome(String nome) { }
	}
}
